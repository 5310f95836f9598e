package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Numeric formatter, which is the subvariant of general {@link NumericFormatter}.
 * Display and parse the numeric value in binary notation.
 * <p>
 * Note: the decimal part is ignored.
 */
public class BinaryNumericFormatter implements NumericFormatter {

    /**
     * {@inheritDoc}
     * <p>
     * The conversion of BigDecimal value to String value is performed by following algorithm:
     * <ol>
     *     <li>Extracting the two's-complement bytes of the integer part of the value (leading zero bytes are skipped);</li>
     *     <li>Converting every byte to <tt>String</tt> representation in binary format;</li>
     *     <li>Splitting the result by 4 digits with whitespaces between (for readable purposes, e.g. "<tt>0110 1101 1111 0000</tt>")</li>
     *     <li>Adding closing <tt>b</tt> character (e.g. "<tt>0110 1101 1111 0000b</tt>").</li>
     * </ol>
     * For example, if given {@code BigDecimal} contains {@code 0} then the result of converting will be {@code 0000 0000b}.
     * Also, if given {@code BigDecimal} contains {@code 16} the result will be {@code 0001 0000b}.
     * <p>
     * Note: the decimal part is ignored.
     *
     * @param value the decimal value for converting, not {@code null}.
     * @return the String representation of decimal value in binary 2's-complement format.
     * @throws NullPointerException if given value is {@code null}.
     */
    @Override
    public String convert(BigDecimal value) {
        // two's-complement notation
        var builder = new StringBuilder();
        // toByteArray yields the minimal big-endian two's-complement bytes. A positive value with
        // its top bit set gets an extra leading zero byte: 128 gives 00 80, and -1 gives FF.
        for (var octet : value.toBigInteger().toByteArray()) {
            // That sign byte is dropped for non-zero values, so 128 prints as "1000 0000b". Zero
            // keeps its single byte and prints "0000 0000b".
            if (builder.isEmpty() && octet == 0 && value.signum() != 0) {
                continue;
            }
            // Every byte gets a leading space, which is cut off at the end. Masking with 0xF0
            // before the shift keeps the sign extension of negative bytes out of the high nibble.
            // "%4s" pads each nibble to four digits, e.g. 5 becomes "0101".
            builder.append(' ')
                    .append(String.format("%4s", Integer.toBinaryString((octet & 0xF0) >> 4)).replace(' ', '0'))
                    .append(' ')
                    .append(String.format("%4s", Integer.toBinaryString(octet & 0xF)).replace(' ', '0'));
        }
        // The 'b' is appended before length() is evaluated, so the substring drops only the first
        // space and keeps the suffix.
        return builder.append('b').substring(1, builder.length());
    }

    /**
     * {@inheritDoc}
     * <p>
     * Accepted input formats (whitespaces and underscores are stripped first, see {@link Formatter#strip(String)}):
     * <ul>
     * <li>An empty input, which returns {@link #DEFAULT_EMPTY_VALUE}.</li>
     * <li>Binary digits with the {@code 0b} prefix or the {@code b} suffix, e.g. "{@code 0b1010}" or "{@code 0000 1010b}".</li>
     * </ul>
     * <p>
     * Not accepted formats:
     * <ul>
     * <li>Digits without {@code 0b} prefix and {@code b} suffix, e.g. "{@code 00}", "{@code 0101}".</li>
     * <li>Digits other than {@code 0} and {@code 1}, e.g. "{@code 0123b}".</li>
     * <li>Negative number with {@code -} prefix, e.g. "{@code -0b0000}", "{@code -0101b}".</li>
     * </ul>
     * The digits are read as an unsigned value, so the result is never negative.
     *
     * @param input the String representation of binary value, not {@code null}.
     * @return the Decimal value of given String representation.
     * @throws NullPointerException   if given {@code input} is {@code null}.
     * @throws ConverterException     if given {@code input} isn't syntax convertible to binary value.
     */
    @Override
    public BigDecimal reconvert(String input) throws ConverterException {
        var stripped = Formatter.strip(input);
        if (stripped.isEmpty()) {
            return DEFAULT_EMPTY_VALUE;
        }
        // Either marker is enough. If both are present, only one is removed and the leftover fails
        // the digit check below.
        if (!stripped.startsWith("0b") && !stripped.endsWith("b")) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // Only the first marker is removed. Leading zeros are dropped, so "0000 1010b" yields the
        // same bytes as "1010b".
        var binaryString = stripped.replaceFirst("^0b|b$", "").replaceFirst("^0+", "");
        // needed for "0b" and "0000b" to parse to 0
        binaryString = !binaryString.isEmpty() ? binaryString : "0";
        // A sign or any other character fails here, e.g. "-0101b" leaves "-0101".
        if (!binaryString.matches("[01]+")) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // 8 bits aligned
        if (binaryString.length() % 8 != 0) {
            // Left-pads with zeros to a whole number of bytes, e.g. "101" becomes "00000101".
            binaryString = new String(new char[(8 - binaryString.length() % 8)]).replace('\0', '0').concat(binaryString);
        }
        // bits to bytes
        var buffer = new byte[binaryString.length() / 8];
        for (int i = 0; i < buffer.length; i++) {
            // Each group is 0..255. Values above 127 wrap to a negative byte, which BigInteger(1,
            // ...) below reads back as unsigned.
            buffer[i] = (byte) Integer.parseUnsignedInt(binaryString.substring(8 * i, 8 * (i + 1)), 2);
        }
        // Signum 1 makes the bytes an unsigned magnitude, so "1111 1111b", the output of convert
        // for -1, parses as 255.
        return new BigDecimal(new BigInteger(1, buffer));
    }

    /**
     * The formatter has no state, so every instance of this exact class is equal and the hash
     * depends on the class only.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass());
    }

    @Override
    public boolean equals(Object object) {
        return !Objects.isNull(object) && Objects.equals(getClass(), object.getClass());
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{}", getClass().getSimpleName(), System.identityHashCode(this), hashCode());
    }

}
