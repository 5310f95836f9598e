/*
 * Turns a one-byte encoded time into a decimal value: bits 6–7 choose a base and step, and bits
 * 0–5 are a multiplier of that step. Only conversion in this direction is supported. Equality
 * depends only on the class.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.NumericConverter;

import java.math.BigDecimal;
import java.util.Objects;

public class OffsetTimeNumericConverter implements NumericConverter
{
	public static final BigDecimal MIN_VALUE = BigDecimal.valueOf(1);
	public static final BigDecimal MAX_VALUE = BigDecimal.valueOf(224);
	
	private static final BigDecimal MAX_TIME = BigDecimal.valueOf(126.08);
	
	@Override
	public BigDecimal convert(BigDecimal value)
	{
		// Java's arithmetic shift keeps the sign, so negative inputs or inputs above 255 give a
		// time base outside 0–3 and end in the IllegalStateException below.
		var timeBase = value.shortValueExact() >> 6;
		var multiplicationFactor = value.shortValueExact() & 63;
		
		switch(timeBase)
		{
			case 0 : return BigDecimal.valueOf(multiplicationFactor).multiply(BigDecimal.valueOf(0.01));
			// Example: 69 has time base 1 and factor 5, so 0.64 + 5 × 0.04 = 0.84.
			case 1 : return BigDecimal.valueOf(0.64).add(BigDecimal.valueOf(multiplicationFactor).multiply(BigDecimal.valueOf(0.04)));
			case 2 : return BigDecimal.valueOf(3.2).add(BigDecimal.valueOf(multiplicationFactor).multiply(BigDecimal.valueOf(0.64)));
			case 3 : 
			{
				var convertedValue = BigDecimal.valueOf(44.16).add(BigDecimal.valueOf(multiplicationFactor).multiply(BigDecimal.valueOf(2.56)));
				
				// Factors above 32 exceed the cap. For example, factor 63 gives 44.16 + 161.28 =
				// 205.44, which returns 126.08; factor 32 reaches exactly 126.08.
				if(convertedValue.compareTo(MAX_TIME) > 0)
					return MAX_TIME;
				
				return convertedValue;
			}
		}
		
		throw new IllegalStateException("Unknown / unsupported timebase value");
	}
	
	@Override
	public BigDecimal reconvert(BigDecimal value)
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
