package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Duration formatter converts a value of {@link Duration} datatype to String representation, understood by user, and back to
 * value (parsing at inverse direction). The conversion between values performed with respect to the defined precision.
 * <p>
 * The symbols which are defined for Formatter in the {@link java.text.DecimalFormat} class are used here.
 *
 */
public class DurationFormatter implements Formatter<Duration> {

    private static final Duration DEFAULT_EMPTY_VALUE = Duration.ofSeconds(0);
    /**
     * Whitespace is stripped before matching, so "10 02:13:41" arrives as "1002:13:41". The fixed
     * two-digit hour lets the optional day group take "10", and group 2 carries the time with its
     * fraction.
     */
    private static final Pattern PATTERN = Pattern.compile("[-+]?(\\d+)?(\\d{2}:\\d{2}:\\d{2}(?:.\\d*)?)");

    private final LocalDateTimeFormatter formatter;

    /**
     * Create a new empty formatter with default settings (precision = -1, up to three fractional digits of seconds shown).
     */
    public DurationFormatter() {
        this.formatter = new LocalDateTimeFormatter();
    }

    /**
     * Create a new empty formatter with given precision.
     *
     * @param precision the scale of Precision Duration value, the maximal allowed value is <tt>POSTFIX_PATTERNS.length - 2</tt>.
     * @see LocalDateTimeFormatter
     */
    public DurationFormatter(int precision) {
        // The precision is clamped by LocalDateTimeFormatter to 0..3.
        this.formatter = new LocalDateTimeFormatter(precision);
    }

    /**
     * {@inheritDoc}.
     * <p>
     * The formatted result of Duration values are SHOWN as follows:
     * <ul>
     * <li>{@code 123 01:02:03.321} (positive day number)</li>
     * <li>{@code -1 01:02:03.321} (negative day number)</li>
     * <li>{@code -00:01:02.321} (negative, no days)</li>
     * <li>{@code 00:00:00.321} (no days)</li>
     * </ul>
     * The day number is omitted if it is zero, but the time is always shown (with zeros).
     * The sign of the duration is shown via <tt>-</tt> character.
     * <p>
     * Note: result of conversion is rounded half even ({@code RoundingMode.HALF_EVEN}) with defined scale value.
     * So use of this formatter can be the reason of losing accuracy.
     *
     * @param duration the value for convert, not {@code null}.
     * @return the String representation of duration value (result rounded with {@code HALF_EVEN} mode).
     * @throws NullPointerException if given {@code duration} is {@code null}
     */
    @Override
    public String convert(Duration duration) {
        // LocalDate.now().atStartOfDay().plus(duration.abs()) -> correct transition to digit hours
        var time = formatter.convert(LocalDate.now().atStartOfDay().plus(duration.abs()));
        // Days come from toDays, which truncates toward zero, so only the leading "-" carries the
        // sign. substring(11) drops the "yyyy-MM-dd " part of today's date. In default precision,
        // whole days format as date only, shorter than 11 characters, hence the fallback: two days
        // give "2 00:00:00".
        return (duration.isNegative() ? "-" : "")
                .concat(duration.toDays() != 0 ? Math.abs(duration.toDays()) + " " : "")
                .concat(time.length() >= 11 ? time.substring(11) : "00:00:00");
    }

    /**
     * {@inheritDoc}.
     * <p>
     * The supported conversion of String value is contracted with the formatter {@code convert} method result for Duration values.
     * So method can understand the next input format:
     * <ul>
     * <li>{@code [sign] [days] hh:mm:ss [decimal part]}
     * (the text in square brackets may be skipped); Example: {@code -10 02:13:41.321}.</li>
     * </ul>
     * <p>
     * Whitespaces and underscores are stripped from the input first. After that all other symbols are counted as an error.
     * An empty input is converted to default empty value (see {@link #DEFAULT_EMPTY_VALUE}).
     *
     * @param input the String representation of duration value, not {@code null}.
     * @return the Duration value for a given String.
     * @throws NullPointerException if {@code input} is {@code null}.
     * @throws ConverterException   if {@code input} has not valid format (for duration format).
     */
    @Override
    public Duration reconvert(String input) throws ConverterException {
        var stripped = Formatter.strip(input);
        if (stripped.isEmpty()) {
            return DEFAULT_EMPTY_VALUE;
        }
        var m = PATTERN.matcher(stripped);
        if (!m.matches()) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input));
        }
        // The sign is read from the stripped text. "+" and no sign both give a positive duration,
        // and "-00:00:00" yields zero.
        boolean negative = stripped.startsWith("-");
        try {
            // LocalTime.parse checks ranges, so an hour over 23 or a minute over 59 raises
            // DateTimeParseException, mapped below. A day count beyond the int range makes
            // parseInt throw NumberFormatException, which is not wrapped. Example:
            // "-1002:13:41.321" gives 10 days plus 02:13:41.321, then negated.
            var duration = Duration.ofNanos(LocalTime.parse(m.group(2)).toNanoOfDay()).plusDays(Objects.isNull(m.group(1)) ? 0 : Integer.parseInt(m.group(1)));
            return negative ? duration.negated() : duration;
        } catch (DateTimeParseException e) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input), e);
        }
    }

    /**
     * Equality and hash follow the wrapped formatter, i.e. its clamped precision.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass(), formatter);
    }

    @Override
    public boolean equals(Object object) {
        if (Objects.isNull(object)) {
            return false;
        }
        if (!Objects.equals(getClass(), object.getClass())) {
            return false;
        }
        var formatter = (DurationFormatter) object;
        return Objects.equals(this.formatter, formatter.formatter);
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{precision=%d}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), formatter.getPrecision());
    }

}
