package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * An IEEE32 binary value float is an array of 32 bits and is read by <code>ByteBuffer.getFloat()</code>.
 *
 */
public class FloatDatatype extends NumericDatatype {
    /**
     * Lowest negative value by IEEE32 standard
     */
    public static final BigDecimal MIN_VALUE = new BigDecimal(Float.toString(-Float.MAX_VALUE));

    /**
     * Highest positive value by IEEE32 standard
     */
    public static final BigDecimal MAX_VALUE = new BigDecimal(Float.toString(Float.MAX_VALUE));

    /**
     * Representation of negative infinity, below the lowest value
     */
    public static final BigDecimal NEGATIVE_INF = MIN_VALUE.subtract(BigDecimal.valueOf(2));

    /**
     * Representation of positive infinity, above the highest value
     */
    public static final BigDecimal POSITIVE_INF = MAX_VALUE.add(BigDecimal.valueOf(2));

    /**
     * Negative NaN, one less than minimum
     */
    public static final BigDecimal NEGATIVE_NAN = MIN_VALUE.subtract(BigDecimal.ONE);

    /**
     * Positive NaN, one more than maximum
     */
    public static final BigDecimal POSITIVE_NAN = MAX_VALUE.add(BigDecimal.ONE);

    /**
     * "Not-a-number", one more than maximum
     */
    public static final BigDecimal NAN = MAX_VALUE.add(BigDecimal.ONE);

    /**
     * Detection of presence of human-readable representation in the set of value of the type
     *
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation not applied for type
     */
    public static boolean nonValue(BigDecimal value) {
        // True for anything beyond ±MAX_VALUE, which covers every NaN and infinity marker defined
        // above.
        return value.abs().compareTo(MAX_VALUE) > 0;
    }

    /**
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation of non-number (NaN)
     */
    public static boolean isNan(BigDecimal value) {
        // Because MIN_VALUE equals -MAX_VALUE, comparing the absolute value matches both NAN
        // (MAX+1) and NEGATIVE_NAN (MIN-1).
        return value.abs().compareTo(NAN) == 0;
    }

    /**
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation is negative non-number (NaN)
     */
    public static boolean isNegativeNan(BigDecimal value) {
        return value.compareTo(NEGATIVE_NAN) == 0;
    }

    /**
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation is positive non-number (NaN)
     */
    public static boolean isPositiveNan(BigDecimal value) {
        return value.compareTo(POSITIVE_NAN) == 0;
    }

    /**
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation of infinite
     */
    public static boolean isInf(BigDecimal value) {
        return isNegativeInf(value) || isPositiveInf(value);
    }

    /**
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation of negative infinite
     */
    public static boolean isNegativeInf(BigDecimal value) {
        // Every value at or below MIN-2 counts as negative infinity, not only the exact marker.
        return value.compareTo(NEGATIVE_INF) <= 0;
    }

    /**
     * @param value
     *            human-readable representation
     * @return <code>true</code> if human-readable representation of positive infinite
     */
    public static boolean isPositiveInf(BigDecimal value) {
        // Every value at or above MAX+2 counts as positive infinity.
        return value.compareTo(POSITIVE_INF) >= 0;
    }

    /**
     * Transformation of floating point value to human-readable representation (see <code>Double</code> edge case)
     *
     * @param value
     *            to be transformed value
     * @return human-readable representation
     */
    public static BigDecimal valueOf(double value) {
        // NaN and the infinities must be handled before BigDecimal.valueOf, which throws
        // NumberFormatException for them. NaN is tested with isNaN because NaN never compares
        // equal.
        if (Double.isNaN(value)) {
            return NAN;
        }

        if (value == Double.NEGATIVE_INFINITY) {
            return NEGATIVE_INF;
        }

        if (value == Double.POSITIVE_INFINITY) {
            return POSITIVE_INF;
        }

        // Goes through Double.toString, so 0.1 stays 0.1 rather than its full binary expansion.
        return BigDecimal.valueOf(value);
    }

    /**
     * Constructor of a floating point type
     */
    public FloatDatatype() {
        // No value range is given, so the container starts without limits from this constructor.
        super(
                Float.SIZE,
                true, // value is a signed number coded in IEEE32 binary representation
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
        // Reads four bytes in the buffer's order; convert passes a little-endian buffer holding
        // the low 32 bits.
        float value = naked.getFloat();

        // Every NaN bit pattern collapses to the single NAN marker, so its payload and sign are
        // not preserved.
        if (Float.isNaN(value)) {
            return NAN;
        }

        if (value == Float.NEGATIVE_INFINITY) {
            return NEGATIVE_INF;
        }

        if (value == Float.POSITIVE_INFINITY) {
            return POSITIVE_INF;
        }

        // Float.toString yields the shortest decimal, so 0.1f becomes 0.1 and not
        // 0.100000001490116...
        return new BigDecimal(Float.toString(value));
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
        // NaN is tested first. isNan also matches MIN-1, which the infinity tests below would not
        // catch.
        if (isNan(value)) {
            buffer.putFloat(Float.NaN);

            return buffer;
        }

        if (isNegativeInf(value)) {
            buffer.putFloat(Float.NEGATIVE_INFINITY);

            return buffer;
        }

        if (isPositiveInf(value)) {
            buffer.putFloat(Float.POSITIVE_INFINITY);

            return buffer;
        }

        // putFloat writes four big-endian bytes at position 0, and reconvert takes exactly those
        // four as its result.
        return buffer.putFloat(value.floatValue());
    }
}
