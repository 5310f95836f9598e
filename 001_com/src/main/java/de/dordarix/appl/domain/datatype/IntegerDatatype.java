package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

/**
 * An INTEGER as two's complement ones and is read by <code>ByteBuffer.getLong()</code>.
 *
 */
public class IntegerDatatype extends NumericDatatype {
    /**
     * Constructor of a binary number type
     *
     * @param bitLength
     *            bit-level length
     */
    public IntegerDatatype(int bitLength) {
        // Two's-complement bounds: 8 bits give -128..127. For 64 bits, -(1L << 63) overflows back
        // to Long.MIN_VALUE; abs().negate() in BigDecimal still yields -9223372036854775808.
        super(
                bitLength,
                true,
                BigDecimal.valueOf(-(1L << (bitLength - 1))).abs().negate(),
                BigDecimal.valueOf((1L << (bitLength - 1)) - 1).abs(),
                new MaskFormatter<>(NumericFormatter.getDecimalFormatter())
        );
    }

    /**
     * Convert naked representation (value) to human-readable representation
     *
     * @param naked
     *            to be converted naked representation
     * @return human-readable representation
     */
    @Override
    public BigDecimal nakedConvert(ByteBuffer naked) {
        // convert has already sign-extended the value to 64 bits, so reading a full long is
        // correct for narrower widths too.
        return BigDecimal.valueOf(naked.getLong());
    }

    /**
     * Convert human-readable representation (value) to naked representation
     *
     * @param buffer
     *            to be used for reconversion
     * @param value
     *            human-readable representation to be reconverted
     * @return naked representation
     */
    @Override
    public ByteBuffer nakedReconvert(ByteBuffer buffer, BigDecimal value) {
        // HALF_UP rounds away from zero on ties: 2.5 gives 3 and -2.5 gives -3. reconvert has
        // already range-checked the value, so it fits in a long.
        return buffer.putLong(value.setScale(0, RoundingMode.HALF_UP).longValue());
    }
}
