package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Numeric formatter, which is the subvariant of general {@link NumericFormatter}.
 * Display and parse the numeric value in hexadecimal notation.
 * <p>
 * Note: the decimal part is ignored.
 */
public class HexadecimalNumericFormatter implements NumericFormatter {

    /**
     * {@inheritDoc}
     * <p>
     * The conversion of BigDecimal value to String value is performed by following algorithm:
     * <ol>
     *     <li>Extracting the two's-complement bytes of the integer part of the value (leading zero bytes are skipped);</li>
     *     <li>Converting every byte to <tt>String</tt> representation in hexadecimal format;</li>
     *     <li>Splitting the result by 2 digits with whitespaces between (for readable purposes, e.g. "<tt>6D FF</tt>")</li>
     *     <li>Adding closing <tt>h</tt> character (e.g. "<tt>6D FFh</tt>").</li>
     * </ol>
     * For example, if given {@code BigDecimal} contains {@code 0} then the result of converting will be {@code 00h}.
     * Also, if given {@code BigDecimal} contains {@code 16} the result will be {@code 10h}.
     * <p>
     * Note: the decimal part is ignored.
     *
     * @param value the decimal value for converting, not {@code null}.
     * @return the String representation of decimal value in hexadecimal 2's-complement format.
     * @throws NullPointerException if given value is {@code null}.
     */
    @Override
    public String convert(BigDecimal value) {
        // two's-complement notation
        var builder = new StringBuilder();
        // Minimal two's-complement bytes: 255 gives 00 FF and -1 gives FF.
        for (var octet : value.toBigInteger().toByteArray()) {
            // The sign byte is skipped for non-zero values, so 255 prints as "FFh". Zero keeps its
            // byte and prints "00h".
            if (builder.isEmpty() && octet == 0 && value.signum() != 0) {
                continue;
            }
            // The octet is boxed as Byte, and %X on a negative Byte adds 2^8, so -1 prints "FF"
            // rather than a wider number. The leading space is cut off below.
            builder.append(String.format(" %02X", octet));
        }
        // 'h' is appended before length() is evaluated, so only the first space is removed.
        return builder.append('h').substring(1, builder.length());
    }

    /**
     * {@inheritDoc}
     * <p>
     * Accepted input formats (whitespaces and underscores are stripped first, see {@link Formatter#strip(String)}):
     * <ul>
     * <li>An empty input, which returns {@link #DEFAULT_EMPTY_VALUE}.</li>
     * <li>Hexadecimal digits with the {@code 0x} prefix or the {@code h} suffix, e.g. "{@code 0xF0}" or "{@code 6D FFh}".</li>
     * </ul>
     * <p>
     * Not accepted formats:
     * <ul>
     * <li>Digits without {@code 0x} prefix and {@code h} suffix, e.g. "{@code 00}", "{@code 0123}", "{@code f0}".</li>
     * <li>Negative number with {@code -} prefix, e.g. "{@code -0x00}", "{@code -0x0101h}", "{@code -F0h}".</li>
     * </ul>
     * The digits are read as an unsigned value, so the result is never negative.
     *
     * @param input the String representation of hexadecimal value, not {@code null}.
     * @return the Decimal value of given String representation.
     * @throws NullPointerException   if given input is {@code null}.
     * @throws ConverterException     if given {@code input} isn't syntax convertible to hexadecimal value.
     */
    @Override
    public BigDecimal reconvert(String input) throws ConverterException {
        var stripped = Formatter.strip(input);
        if (stripped.isEmpty()) {
            return DEFAULT_EMPTY_VALUE;
        }
        // Either marker is enough. With both, only the first is removed and the leftover 'h' fails
        // the digit check.
        if (!stripped.startsWith("0x") && !stripped.endsWith("h")) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // Leading zeros are dropped. "0x" alone or "0000h" leaves nothing, which becomes "0" next.
        var hexString = stripped.replaceFirst("^0x|h$", "").replaceFirst("^0+", "");
        // needed for "0x" and "0000h" to parse to 0
        hexString = !hexString.isEmpty() ? hexString : "0";
        // Hex digits are accepted in either case. A sign or any other letter fails, e.g. "-F0h"
        // leaves "-F0".
        if (!hexString.matches("\\p{XDigit}+")) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // An odd digit count gets one leading zero so the digits pair into bytes. For example,
        // "FFF" becomes "0FFF", i.e. 0F FF = 4095.
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        var buffer = new byte[hexString.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseUnsignedInt(hexString.substring(2 * i, 2 * (i + 1)), 16);
        }
        // The bytes are read as an unsigned magnitude, so "FFh", the output of convert for -1,
        // parses as 255.
        return new BigDecimal(new BigInteger(1, buffer));
    }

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
