package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Numeric formatter, which is the subvariant of general {@link NumericFormatter}.
 * Display and parse the numeric value as {@code true} or {@code false} values.
 * <p>
 * Note: any non-zero value is shown as {@code true}.
 */
public class BooleanNumericFormatter implements NumericFormatter {

    private static final String FALSE = "false";
    private static final String TRUE = "true";

    /**
     * {@inheritDoc}
     * <p>
     * The formatter checks the value of given decimal.
     * Zero is resolved as {@code false}, any non-zero value is resolved as {@code true}.
     *
     * @param value the Decimal value for conversion, not {@code null}.
     * @return {@code false} if decimal value is zero or {@code true} otherwise.
     * @throws NullPointerException if given {@code value} is {@code null}.
     */
    @Override
    public String convert(BigDecimal value) {
        // signum ignores the scale, so 0.00 is false like 0, and any negative value is true.
        return value.signum() == 0 ? FALSE : TRUE;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The formatter checks the value of given String.
     * {@code false} is resolved as zero, {@code true} is resolved as one.
     * <p>
     * Accepted set of strings (whitespaces and underscores are stripped first):
     * <ul>
     *     <li>{@code false} in lower case;</li>
     *     <li>{@code true} in lower case;</li>
     *     <li>and empty string for default value (see {@link #DEFAULT_EMPTY_VALUE}).</li>
     * </ul>
     * Other cases will throw an exception (<tt>null</tt> with {@code NullPointerException}).
     *
     * @param input the String representation as boolean value, not {@code null}.
     * @return 0 for {@code false}, 1 for {@code true}, or the default value for an empty input.
     * @throws NullPointerException if given {@code input} is {@code null}.
     * @throws ConverterException   if given {@code input} isn't empty, {@code false} or {@code true}.
     */
    @Override
    public BigDecimal reconvert(String input) throws ConverterException {
        var stripped = Formatter.strip(input);
        if (stripped.isEmpty()) {
            return DEFAULT_EMPTY_VALUE;
        }
        // The comparison is case-sensitive after stripping, so "TRUE" is rejected while "t rue" is
        // accepted as "true".
        if (!stripped.equals(FALSE) && !stripped.equals(TRUE)) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // Only ZERO or ONE is returned, so a value of 5 shown as "true" comes back as 1.
        return stripped.equals(FALSE) ? BigDecimal.ZERO : BigDecimal.ONE;
    }

    /**
     * The formatter has no state, so all instances of this class are equal.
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
