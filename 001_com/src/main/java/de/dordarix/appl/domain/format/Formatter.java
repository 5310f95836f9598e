package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.converter.ConverterException;

/**
 * <p>The Formatter represents a correspondence between the internal representation of the value and the understandable by user form,
 * this is some kind of view over the model (internal data representation), where the conversion value in some given rule turns into its string representation.</p>
 * <p>
 * The resulting string representation will be shown in user interfaces,
 * and converted back to internal model value when users modifying the output (back conversion see {@link #reconvert(String)}).</p>
 * <p>
 * For the purposes of convenience, the formatter extends {@link Converter} interface
 * and offers method {@code format} for convert values to its String representation and the {@code parse} method which reconvert a given string to internal representation.
 * <h1>Notes:</h1>
 * <ul>
 *     <li>Converter (formatter too) supports reconversion only if method {@link #convert(Object)} gives the output string for which
 *     the {@link #reconvert(String)} method outputs input value.
 *     According to this, it should not be expected that the string values obtained from the entered by user strings will be preserved for
 *     disturbances (such as a whitespace or text insertions, which cannot be interpreted and stripped).</li>
 * </ul>
 *
 * @param <T> the type of the value (internal data representation).
 */
public interface Formatter<T> extends Converter<T, String> {

    /**
     * Create a new formatter which delegates to the given {@link Converter}.
     *
     * @param converter the converter for values of {@code T} type, not {@code null}.
     * @param <T>       the type of the value (internal data representation).
     * @return an anonymous implementation of Formatter interface with {@link #convert(Object)} method output as given {@code converter.convert(T value)},
     * and the {@link #reconvert(String)} method as {@code converter.reconvert(String value)}.
     */
    static <T> Formatter<T> from(Converter<T, String> converter) {
        // The wrapper adds no equals or hashCode, so two wrappers of the same converter are not
        // equal. toString delegates, so it reads like the converter.
        return new Formatter<>() {
            @Override
            public String convert(T value) throws ConverterException {
                return converter.convert(value);
            }

            @Override
            public T reconvert(String value) throws ConverterException {
                return converter.reconvert(value);
            }

            @Override
            public String toString() {
                return converter.toString();
            }
        };
    }

    /**
     * Removes all whitespaces and underscores from input value like <tt>"_0x_1234_b"</tt>.
     *
     * @param input given value as {@code String} value for strip, not {@code null}.
     * @return the stripped string (e.g. "<tt>_0x_1234_b</tt>" become "<tt>0x1234b</tt>").
     * @throws NullPointerException if given {@code input} is {@code null}.
     */
    static String strip(String input) {
        // Removes whitespace and underscores everywhere, including between digits, so "1 000_000"
        // becomes "1000000". All parsers here rely on this to read back their own grouped output,
        // such as "6D FFh".
        return input.replaceAll("[\\s_]", "");
    }

    /**
     * Create a new string representation of given value for user purposes.
     * It's the shortcut for method {@code convert}.
     *
     * @param value given value as {@code T} value for convert.
     * @return the result of {@code convert(T value)}.
     * @throws ConverterException if the conversion fails.
     */
    default String format(T value) throws ConverterException {
        return convert(value);
    }

    /**
     * Create a new internal representation of given value from the user view.
     * It's the shortcut for method {@code reconvert}.
     *
     * @param value given value as {@code String} value for parse.
     * @return the result of {@code reconvert(String value)}.
     * @throws ConverterException if the reconversion fails.
     */
    default T parse(String value) throws ConverterException {
        return reconvert(value);
    }

}
