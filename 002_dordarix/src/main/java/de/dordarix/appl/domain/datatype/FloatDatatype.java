package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * In-/egress for float (single precision floating point according to IEEE 754)
 *
 * <p>
 * Provides a Float as BigDecimal.
 * </p>
 *
 * DatatypePlain for floats uses {@link NumericDatatype} as base. In addition to the comparison to
 * the numeric limits for Float also special cases like NaN, +/- Inf are supported. Negative
 * infinity is represented two below the minimal value of Float, positive infinity two above the
 * maximum value of Float, and NaN one beyond the limits. This handling allows for reconversion
 * and reproduction of infinite values. NaN values on the other hand will be non reproducible,
 * they will always be NaN.
 *
 * @see NumericDatatype
 */
public class FloatDatatype extends NumericDatatype {

	// convenience values
	public static final BigDecimal MIN_VALUE = new BigDecimal(Float.toString(-Float.MAX_VALUE));
	/**
	 * Built from Float.toString so the limits use the shortest decimal form of the float, e.g.
	 * 3.4028235E38 rather than the exact binary expansion.
	 */
	public static final BigDecimal MAX_VALUE = new BigDecimal(Float.toString(Float.MAX_VALUE));

	/**
	 * Sentinels lie outside the float range: infinities at MAX_VALUE plus or minus 2, NaN at
	 * MAX_VALUE plus or minus 1. NAN equals POSITIVE_NAN.
	 */
	public static final BigDecimal NEGATIVE_INF = MIN_VALUE.subtract(BigDecimal.valueOf(2));
	public static final BigDecimal POSITIVE_INF = MAX_VALUE.add(BigDecimal.valueOf(2));

	public static final BigDecimal NEGATIVE_NAN = MIN_VALUE.subtract(BigDecimal.ONE);
	public static final BigDecimal POSITIVE_NAN = MAX_VALUE.add(BigDecimal.ONE);
	public static final BigDecimal NAN = MAX_VALUE.add(BigDecimal.ONE);

	// helper for special cases
	public static boolean nonValue(BigDecimal bigInt) {
		// True for every value outside the float range, including all sentinels.
		return bigInt.abs().compareTo(MAX_VALUE) > 0;
	}

	public static boolean isNan(BigDecimal bigInt) {
		// Matches both the positive and the negative NaN sentinel.
		return bigInt.abs().compareTo(NAN) == 0;
	}

	public static boolean isNegativeNan(BigDecimal bigInt) {
		return bigInt.compareTo(NEGATIVE_NAN) == 0;
	}

	public static boolean isPositiveNan(BigDecimal bigInt) {
		return bigInt.compareTo(POSITIVE_NAN) == 0;
	}

	public static boolean isInf(BigDecimal bigInt) {
		return isNegativeInf(bigInt) || isPositiveInf(bigInt);
	}

	public static boolean isNegativeInf(BigDecimal bigInt) {
		// Uses <= so any value at or below the sentinel, not only the sentinel itself, reads as
		// negative infinity.
		return bigInt.compareTo(NEGATIVE_INF) <= 0;
	}

	public static boolean isPositiveInf(BigDecimal bigInt) {
		return bigInt.compareTo(POSITIVE_INF) >= 0;
	}

	public static BigDecimal valueOf(double value) {
		if (Double.isNaN(value)) {
			return NAN;
		} else if (value == Double.NEGATIVE_INFINITY) {
			return NEGATIVE_INF;
		} else if (value == Double.POSITIVE_INFINITY) {
			return POSITIVE_INF;
		}

		return BigDecimal.valueOf(value);
	}

	/**
	 * Creates a new FloatDatatype instance for floats.
	 */
	public FloatDatatype() {
		super(Float.SIZE, true, new MaskFormatter<>(NumericFormatter.getDecimalFormatter()));
	}

	/**
	 * @see NumericDatatype#nakedConvert(ByteBuffer)
	 */
	@Override
	public BigDecimal nakedConvert(ByteBuffer buffer) {
		Float value = buffer.getFloat();

		if (value.isNaN()) {
			return NAN;
		} else if (value == Float.NEGATIVE_INFINITY) {
			return NEGATIVE_INF;
		} else if (value == Float.POSITIVE_INFINITY) {
			return POSITIVE_INF;
		}

		// Float.toString gives the shortest decimal, so 0.1f becomes 0.1 instead of
		// 0.100000001490116.
		return new BigDecimal(value.toString());
	}

	/**
	 * @see NumericDatatype#nakedReconvert(ByteBuffer, BigDecimal)
	 */
	@Override
	public ByteBuffer nakedReconvert(ByteBuffer buffer, BigDecimal bigInt) {
		if (isNan(bigInt)) {
			// Either NaN sentinel writes the canonical Float.NaN, so the sign is not reproduced.
			return buffer.putFloat(Float.NaN);
		} else if (isNegativeInf(bigInt)) {
			return buffer.putFloat(Float.NEGATIVE_INFINITY);
		} else if (isPositiveInf(bigInt)) {
			return buffer.putFloat(Float.POSITIVE_INFINITY);
		}

		// floatValue rounds to the nearest float, so digits beyond single precision are lost.
		return buffer
				.putFloat(bigInt.floatValue());
	}
}
