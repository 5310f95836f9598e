package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * BinaryNumericFormatter for octet string formatted as binary value without leading zero octets.
 *
 * <p>
 * Format rules are described in {@link BinaryNumericFormatter#convert(BigDecimal)}.
 * </p>
 *
 * @see BinaryNumericFormatter#convert(BigDecimal)
 */
public class BinaryNumericFormatter implements NumericFormatter {

	/**
	 * This formatter provides binary values formatted and displayed as {@code 0000 1100b} (without
	 * leading zero octets and nibbles separated by spaces).
	 *
	 * @param bigInt the big integer
	 * @return binary value for the field
	 */
	@Override
	public String convert(BigDecimal bigInt) {
		StringBuilder builder = new StringBuilder();

		// toByteArray is minimal big-endian two's complement. For 128 it yields 00 80, and the
		// leading 00 is skipped. Negative values print their two's complement octets, and a
		// fraction is dropped.
		for (byte octet : bigInt.toBigInteger().toByteArray()) {
			// Only leading zero octets are skipped; zeros inside the value stay. Zero itself still
			// prints as 0000 0000b.
			if (builder.length() != 0 || octet != 0 || bigInt.signum() == 0) {
				builder.append(' ')
						.append(String.format("%4s", Integer.toBinaryString((octet & 0xF0) >> 4)).replace(' ', '0'))
						.append(' ')
						.append(String.format("%4s", Integer.toBinaryString((octet & 0x0F))).replace(' ', '0'));
			}
		}

		// Drops the leading space. The length is read after the 'b' is appended, e.g. 12 gives
		// 0000 1100b.
		return builder.append('b').substring(1, builder.length());
	}

	/**
	 * This formatter provides reconversions from the convert methods output.
	 *
	 * @param format the format to reconvert
	 * @return the value represented by the format
	 *
	 * @throws ConverterException is thrown when the format can't be reconverted
	 */
	@Override
	public BigDecimal reconvert(String format) throws ConverterException {
		String trimmedFormat = Formatter.strip(format);

		if (trimmedFormat.isEmpty()) {
			return DEFAULT_EMPTY_VALUE;
		}

		// Accepts either a 0b prefix or a b suffix. Only one of them is removed below, so a string
		// with both fails the digit check.
		if (!trimmedFormat.startsWith("0b") && !trimmedFormat.endsWith("b")) {
			throw new ConverterException(String.format("i18n|domain.format.unknown|%s", format));
		}

		String binStr = trimmedFormat.replaceFirst("^0b|b$", "")
				.replaceFirst("^0+", "");

		if (binStr.length() == 0) {
			binStr = "0";
		}
		if (!binStr.matches("[01]+")) {
			throw new ConverterException(String.format("i18n|domain.format.unknown|%s", format));
		}

		if (binStr.length() % 8 != 0) {
			// Left-pads the digits to whole octets, e.g. 1100 becomes 00001100. The new char array
			// is filled with NUL characters, which are then replaced by '0'.
			binStr = new String(new char[8 - binStr.length() % 8]).replace('\00', '0') + binStr;
		}

		byte[] octets = new byte[binStr.length() / 8];

		for (int i = 0; i < octets.length; i++) {
			octets[i] = (byte) Integer.parseUnsignedInt(binStr.substring(i * 8, (i + 1) * 8), 2);
		}

		// Signum 1 makes the result never negative, so 1111 1111b reads back as 255 even if it was
		// printed for -1.
		return new BigDecimal(new BigInteger(1, octets));
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.getClass());
	}

	@Override
	public boolean equals(Object object) {
		return Objects.isNull(object) ? false : Objects.equals(this.getClass(), object.getClass());
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{}", this.getClass().getSimpleName(), System.identityHashCode(this), this.hashCode());
	}
}
