/*
 * Encodes and decodes a one-byte process data length. fromBitsLength packs a bit count into that
 * byte, and convert turns such a byte back into text such as "5 bit" or "3 octets". The Type
 * decides whether bit 6 is reserved. Equality compares only the class, so IN and OUT formatters
 * are equal.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class ProcessDataFormatter implements NumericFormatter
{
	// lengths up to 16 are encoded in bits, longer ones as octet count with the high bit set
	public static byte fromBitsLength(int bitsLength)
	{
		if(bitsLength <= 0)
			return 0;
		
		if(bitsLength <= 16)
			return ((byte) bitsLength);
		
		// Rounds up to whole octets and stores the count minus one. For example, 20 bits gives (27
		// >> 3) = 3 octets, stored as 0x82. Lengths above 256 bits are stored the same as 256
		// (0x9f).
		if(bitsLength <= 256)
			return ((byte) (0x80 + ((bitsLength + 7) >> 3) - 1));
		
		return ((byte) 0x9f);
	}
	
	private Type type;
	
	public ProcessDataFormatter(Type type)
	{
		super();
		
		this.type = Objects.requireNonNull(type);
	}

	@Override
	public String convert(BigDecimal value) throws ConverterException
	{
		if(((value.shortValueExact() >> 5) & 1) != 0)
			throw new ConverterException("i18n|iodd11.std.reserved");
		
		// Bit 6 is checked only for OUT; for IN it is ignored.
		if((this.type == Type.OUT) && (((value.shortValueExact() >> 6) & 1) != 0))
			throw new ConverterException("i18n|iodd11.std.reserved");
		
		var unitBit = (((value.shortValueExact() >> 7) & 1) != 0);
		var length = value.shortValueExact() & 31;
		
		// Without the unit bit, lengths 0–16 bits are valid. With it, the low five bits must be at
		// least 2, so the result is 3 to 32 octets.
		if(((!unitBit) && (length >= 17)) || ((unitBit) && (length <= 1)))
			throw new ConverterException(String.format("i18n|iodd11.std.illegal|%d", length));
		
		// Example: 0x82 has the unit bit set and length 2, so it gives "3 octets", matching what
		// fromBitsLength produces for 20 bits.
		return (unitBit ? String.format("%d octets", length + 1) : String.format("%d bit", length));
	}
	
	@Override
	public BigDecimal reconvert(String value)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(getClass());
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(Objects.isNull(obj))
			return false;
			
		return Objects.equals(getClass(), obj.getClass());
	}
	
	@Override
	public String toString()
	{
		return String.format("%s!%h@%h{}", getClass().getSimpleName()
			, System.identityHashCode(this), hashCode());
	}
	
	public enum Type
	{
		IN, OUT
	}
}
