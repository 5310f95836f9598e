package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.datatype.FloatDatatype;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Numeric formatter, which is the subvariant of general {@link NumericFormatter}.
 * Display and parse the numeric value in decimal notation.
 * <p>
 * The symbols and patterns, which are defined for Formatter in the {@link DecimalFormat} class are used in this formatter.
 */
public class DecimalNumericFormatter implements NumericFormatter {

    /**
     * Both constants come from the double's shortest decimal string. They are exactly 1E+9 and
     * 1E-9, so the comparisons in convert are exact.
     */
    private static final BigDecimal SCIENCE_UPPER_THRESHOLD = BigDecimal.valueOf(1e9D);
    private static final BigDecimal SCIENCE_LOWER_THRESHOLD = BigDecimal.valueOf(0.000000001D);
    /**
     * The lookbehind allows an exponent only right after a digit, optionally followed by a dot. So
     * "1e5" and "1.e5" match while "e5" and ".e5" do not. The empty string and a lone "." also
     * match.
     */
    private static final Pattern PATTERN = Pattern.compile("[+-]?\\d*\\.?\\d*(?>(?<=\\.?\\d\\.?)[eE][+-]?\\d*)?");

    private static final String DECIMAL_PREFIX_PATTERN = "#,##0";
    private static final String SCIENCE_PREFIX_PATTERN = "0";
    /**
     * Indices 0..9 give that many fixed fraction digits. The last entry, up to nine optional
     * digits, is used only by the default constructor.
     */
    private static final String[] POSTFIX_PATTERNS = {"", ".0", ".00", ".000", ".0000", ".00000", ".000000", ".0000000", ".00000000", ".000000000", ".#########"};
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance();

    static {
        // A space as grouping separator lets output such as "1 234 567" parse back, because
        // reconvert strips whitespace.
        SYMBOLS.setGroupingSeparator(' ');
        SYMBOLS.setDecimalSeparator('.');
    }

    private final int precision;
    private final String sciencePattern;
    private final String decimalPattern;

    /**
     * Create a new empty formatter with default settings (precision = -1).
     */
    DecimalNumericFormatter() {
        // -1 marks the default mode: up to nine fraction digits with trailing zeros dropped, e.g.
        // 0.25 shows as "0.25".
        this.precision = -1;
        this.sciencePattern = SCIENCE_PREFIX_PATTERN + POSTFIX_PATTERNS[POSTFIX_PATTERNS.length - 1] + "E0";
        this.decimalPattern = DECIMAL_PREFIX_PATTERN + POSTFIX_PATTERNS[POSTFIX_PATTERNS.length - 1];
    }

    /**
     * Create a new empty formatter with given precision.
     *
     * @param precision the scale (round decimal) of value, the maximal allowed value is <tt>POSTFIX_PATTERNS.length - 2</tt>.
     * @see #POSTFIX_PATTERNS
     */
    DecimalNumericFormatter(int precision) {
        // Clamped to 0..9: negatives become 0 and 12 becomes 9, so the last pattern entry is never
        // chosen here.
        this.precision = precision <= 0 ? 0 : Math.min(precision, POSTFIX_PATTERNS.length - 2);
        this.sciencePattern = SCIENCE_PREFIX_PATTERN + POSTFIX_PATTERNS[this.precision] + "E0";
        this.decimalPattern = DECIMAL_PREFIX_PATTERN + POSTFIX_PATTERNS[this.precision];
    }

    /**
     * {@inheritDoc}
     * <p>
     * The conversion of BigDecimal value to String value is performed by following algorithm:
     * <ol>
     *     <li>If {@code value == NaN}, return string "{@code NaN}".</li>
     *     <li>Else if {@code value == -INF}, return string "{@code -INF}".</li>
     *     <li>Else if {@code value == INF}, return string "{@code INF}".</li>
     *     <li>Else if absolute value of {@code value >= 1e9D}, or the value is non-zero with absolute value {@code <= 1e-9D},
     *     use string representation in scientific notation, use decimal otherwise.</li>
     * </ol>
     * For example:
     * <ul>
     *     <li>with decimal number {@code 0.25D} use present method result will be <tt>"0.25"</tt>, without any suffixes;</li>
     *     <li>with decimal number {@code 3e-1D} use present method result will be <tt>"0.3"</tt>, without any suffixes too.</li>
     * </ul>
     * <p>
     * Note: result of conversion is rounded half even ({@code RoundingMode.HALF_EVEN}) with defined scale value (see {@link #POSTFIX_PATTERNS}), so
     * the use of this formatter can be the reason of losing accuracy.
     *
     * @param value the decimal value for converting, not {@code null}.
     * @return the String representation of numeric value (result rounded with {@code HALF_EVEN} mode).
     * @throws NullPointerException if given {@code value} is {@code null}.
     */
    @Override
    public String convert(BigDecimal value) {
        // The special values are tested before the magnitude checks, so they are never formatted
        // as plain numbers.
        if (FloatDatatype.isNan(value)) {
            return "NaN";
        }
        if (FloatDatatype.isNegativeInf(value)) {
            return "-INF";
        }
        if (FloatDatatype.isPositiveInf(value)) {
            return "INF";
        }
        // Plain notation is used only for zero or 1E-9 < |value| < 1E9, and both bounds themselves
        // go scientific. For example, 999999999 prints as "999 999 999" but 1000000000 does not.
        if (value.abs().compareTo(SCIENCE_UPPER_THRESHOLD) < 0 && (value.compareTo(BigDecimal.ZERO) == 0 || value.abs().compareTo(SCIENCE_LOWER_THRESHOLD) > 0)) {
            // DecimalFormat rounds HALF_EVEN by default, so with precision 1 the value 0.25 shows
            // as "0.2".
            return new DecimalFormat(decimalPattern, SYMBOLS).format(value);
        }
        return new DecimalFormat(sciencePattern, SYMBOLS).format(value);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Number of accepted the input strings:
     * <ul>
     * <li>{@code [sign] [digits] [.] [digits] [exponent]}
     * In square brackets, optional fragments are enclosed. The {@code sign} may only stand at the beginning.
     * The exponent {@code 'e'} or {@code 'E'} is supported with an optional {@code sign} as well, other symbols are not allowed
     * (whitespaces and underscores are stripped anywhere).</li>
     * <li>An empty input or a single sign returns the default empty value {@link #DEFAULT_EMPTY_VALUE}.</li>
     * </ul>
     * Additionally:
     * <ul>
     * <li>The comma <tt>,</tt> symbol for decimal separator is replaced by dot symbol <tt>.</tt>;</li>
     * <li>The symbol-sequences "<tt>NaN</tt>", "<tt>-INF</tt>" and "<tt>INF</tt>" are converted to decimal {@link FloatDatatype#NAN}, {@link FloatDatatype#NEGATIVE_INF} and
     * {@link FloatDatatype#POSITIVE_INF} correspondingly (with ignore a case);</li>
     * <li>For all other cases, exception {@code ConverterException} will be thrown.</li>
     * </ul>
     *
     * @param input the String representation of numeric value, not {@code null}.
     * @return the BigDecimal value of given String representation.
     * @throws NullPointerException if given {@code input} is {@code null}.
     * @throws ConverterException   if given {@code input} isn't syntax convertible to decimal value.
     */
    @Override
    public BigDecimal reconvert(String input) throws ConverterException {
        // A comma is always taken as the decimal point, never as grouping. So "1,5" is 1.5 and
        // "1,234.5" fails the pattern.
        var stripped = Formatter.strip(input).replace(",", ".");
        // A lone sign would otherwise be completed below to "-0" or "+0". It is treated like empty
        // input instead.
        if (stripped.isEmpty() || stripped.equals("-") || stripped.equals("+")) {
            return DEFAULT_EMPTY_VALUE;
        }
        if (stripped.equalsIgnoreCase("NaN")) {
            return FloatDatatype.NAN;
        }
        // These words are checked before the pattern, which cannot match them. "+INF" is not
        // recognised and fails the pattern.
        if (stripped.equalsIgnoreCase("-INF")) {
            return FloatDatatype.NEGATIVE_INF;
        }
        if (stripped.equalsIgnoreCase("INF")) {
            return FloatDatatype.POSITIVE_INF;
        }
        // Input that passes may still be incomplete. A lone "." is completed below to ".0", i.e.
        // zero.
        if (!PATTERN.matcher(stripped).matches()) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // need to complete incomplete input like "1." or "3e" or "3e-" or "3e+"
        return stripped.endsWith(".") || stripped.endsWith("e") || stripped.endsWith("E") || stripped.endsWith("+") || stripped.endsWith("-")
                ? new BigDecimal(stripped.concat("0")) : new BigDecimal(stripped);
    }

    /**
     * Precision is the only state and is stored clamped, so formatters built with 12 and 9 are
     * equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass(), precision);
    }

    @Override
    public boolean equals(Object object) {
        if (Objects.isNull(object)) {
            return false;
        }
        if (!Objects.equals(getClass(), object.getClass())) {
            return false;
        }
        var formatter = (DecimalNumericFormatter) object;
        return precision == formatter.precision;
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{precision=%d}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), precision);
    }

}
