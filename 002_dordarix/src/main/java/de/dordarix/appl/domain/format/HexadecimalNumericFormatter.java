package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * HexadecimalNumericFormatter formats an octet string.
 *
 * <p>HexadecimalNumericFormatter provides numeric hex value treated as octet string (each octet
 * padded to two digits). Format rules are described in {@link #convert(BigDecimal)} and {@link
 * #reconvert(String)}.</p>
 *
 * @see OctetsFormatter
 * @see BigDecimal
 */
public class HexadecimalNumericFormatter implements NumericFormatter {

	/**
	 * This formatter provides hexadecimal values formatted and displayed as {@code 1C 3Dh}
	 * (uppercase octets separated by spaces, without leading zero octets).
	 *
	 * @param bigInt the big integer
	 * @return hex value formatted as 1C 3Dh
	 */
	@Override
	public String convert(BigDecimal bigInt) {
		StringBuilder builder = new StringBuilder();

		// Same octet walk as the binary formatter. 255 yields 00 FF and prints FFh, and -1 also
		// prints FFh.
		for (byte octet : bigInt.toBigInteger().toByteArray()) {
			if (builder.length() != 0 || octet != 0 || bigInt.signum() == 0) {
				// A byte with %02X always gives exactly two digits, the negative ones unsigned.
				builder.append(String.format(" %02X", octet));
			}
		}

		// Drops the leading space, e.g. 7229 gives 1C 3Dh and zero gives 00h.
		return builder.append('h').substring(1, builder.length());
	}

	/**
	 * This formatter provides reconversions from the convert methods output.
	 *
	 * @param format the format to reconvert
	 * @return the value represented by the format
	 */
	@Override
	public BigDecimal reconvert(String format) throws ConverterException {
		String trimmedFormat = Formatter.strip(format);

		if (trimmedFormat.isEmpty()) {
			return DEFAULT_EMPTY_VALUE;
		}

		// Accepts a 0x prefix or an h suffix. Only the first match is removed below.
		if (!trimmedFormat.startsWith("0x") && !trimmedFormat.endsWith("h")) {
			throw new ConverterException(String.format("i18n|domain.format.unknown|%s", format));
		}

		String hexStr = trimmedFormat.replaceFirst("^0x|h$", "")
				.replaceFirst("^0+", "");

		if (hexStr.length() == 0) {
			hexStr = "0";
		}
		if (!hexStr.matches("\\p{XDigit}+")) {
			throw new ConverterException(String.format("i18n|domain.format.unknown|%s", format));
		}

		if (hexStr.length() % 2 != 0) {
			// Odd digit counts are left-padded, so ABC reads as 0A BC.
			hexStr = "0" + hexStr;
		}

		byte[] octets = new byte[hexStr.length() / 2];

		for (int i = 0; i < octets.length; i++) {
			octets[i] = (byte) Integer.parseUnsignedInt(hexStr.substring(i * 2, (i + 1) * 2), 16);
		}

		// Always non-negative, so FFh reads back as 255.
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
