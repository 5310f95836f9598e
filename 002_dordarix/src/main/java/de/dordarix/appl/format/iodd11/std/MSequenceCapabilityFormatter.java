/*
 * Decodes a one-byte capability value into the octet counts for the PREOPERATE and OPERATE phases.
 * Bits 4–5 pick the PREOPERATE count, bits 1–3 pick the OPERATE code, bits 6–7 must be zero and
 * bit 0 is not read. For OPERATE code 0 the result depends on the process data lengths the
 * formatter was built with. Equality compares only the class, so formatters with different lengths
 * are equal.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class MSequenceCapabilityFormatter implements NumericFormatter
{
	private final int pdInBytesLength;
	private final int pdOutBytesLength;
	
	/**
	 * With both lengths 0, OPERATE code 0 decodes as "1".
	 */
	MSequenceCapabilityFormatter()
	{
		this(0, 0);
	}
	
	public MSequenceCapabilityFormatter(int pdInBytesLength, int pdOutBytesLength)
	{
		super();
		
		this.pdInBytesLength = pdInBytesLength;
		this.pdOutBytesLength = pdOutBytesLength;
	}
	
	@Override
	public String convert(BigDecimal value) throws ConverterException
	{
		// Rejects OPERATE codes 2 and 3, whose upper two bits are 01, and reports the code.
		// shortValueExact throws ArithmeticException for fractional or out-of-range values.
		if(((value.shortValueExact() >> 2) & 3) == 1)
			throw new ConverterException(String.format("i18n|iodd11.std.illegal|%d", (value.shortValueExact() >> 1) & 7));
		
		if(((value.shortValueExact() >> 6) & 3) != 0)
			throw new ConverterException("i18n|iodd11.std.reserved");
		
		var preoperate = "";
		var operate = "";
		
		// Example: 18 (binary 00010010) gives PREOPERATE code 1 and OPERATE code 1, so "2
		// (PREOPERATE) / 2 (OPERATE) octets".
		switch((value.shortValueExact() >> 4) & 3)
		{
			case 0 : preoperate = "1";
						break;
						
			case 1 : preoperate = "2";
						break;
						
			case 2 : preoperate = "8";
						break;
						
			case 3 : preoperate = "32";
						break;
		}
		
		switch((value.shortValueExact() >> 1) & 7)
		{
			// "1" only if both the input and the output length are below 3; otherwise "2".
			case 0 : operate = ((this.pdInBytesLength < 3) && (this.pdOutBytesLength < 3) ? "1" : "2");
						break;
						
			case 1 : operate = "2";
						break;
						
			case 2 :
			case 3 :
			case 4 : operate = "1";
						break;
						
			case 5 : operate = "2";
						break;
						
			case 6 : operate = "8";
						break;
						
			case 7 : operate = "32";
						break;
		}
		
		return String.format("%s (PREOPERATE) / %s (OPERATE) octets", preoperate, operate);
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
}
