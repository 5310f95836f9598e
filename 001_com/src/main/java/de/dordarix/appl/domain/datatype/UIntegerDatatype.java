package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

/**
 * Datatype for converting unsigned integers up to 64 bits
 */
public class UIntegerDatatype extends NumericDatatype {

	/**
	 * Constructs datatype for unsigned int
	 *
	 * @param bits quantity of bits
	 */
	public UIntegerDatatype(final int bits) {
		// The upper bound is 2^bits - 1, built as 2^(bits-2) times 4 so that 64 bits needs no long
		// above 2^62. For example, 8 bits give 255.
		super(
			  bits,
			  false,
			  BigDecimal.ZERO,
			  BigDecimal.valueOf(1l << (bits - 2))
			  		.abs()
			  		.multiply(BigDecimal.valueOf(4l))
			  		.subtract(BigDecimal.ONE),
			  new MaskFormatter<BigDecimal>(NumericFormatter.getDecimalFormatter())
			 );
	}

	@Override
	public BigDecimal nakedConvert(final ByteBuffer buffer) {
		/*
		 * getLong() returns signed, so we have to convert
		 * negative long to positive BigDecimal.
		 */
		final long longValue = buffer.getLong();
		// A negative long stands for itself plus 2^64: -1 gives 18446744073709551615.
		return longValue >= 0 ? BigDecimal.valueOf(longValue)
				: BigDecimal.valueOf(Long.MAX_VALUE)
					.add(BigDecimal.valueOf(Long.MAX_VALUE + longValue))
					.add(BigDecimal.valueOf(2));
	}

	@Override
	public ByteBuffer nakedReconvert(final ByteBuffer buffer, final BigDecimal value) {
		// longValue keeps the low 64 bits, so values above Long.MAX_VALUE store the same bit
		// pattern that convert reads.
		return buffer.putLong(value.setScale(0, RoundingMode.HALF_UP)
					.longValue());
	}

}
