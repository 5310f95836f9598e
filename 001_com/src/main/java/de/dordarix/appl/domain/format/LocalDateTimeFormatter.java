package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * LocalDateTime formatter converts a value of {@link LocalDateTime} datatype to String representation, understood by user, and back to
 * value (parsing at inverse direction). The conversion between values performed with respect to the defined precision.
 * <p>
 * The symbols which are defined for Formatter in the {@link DecimalFormat} class are used here.
 */
public class LocalDateTimeFormatter implements Formatter<LocalDateTime> {

    /**
     * Empty input maps to the start of 1900-01-01.
     */
    private static final LocalDateTime DEFAULT_EMPTY_VALUE = LocalDate.ofYearDay(1900, 1).atStartOfDay();
    /**
     * Matches a date alone. Nonexistent days such as 2023-02-30 pass here and fail in
     * LocalDate.parse.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("[0-9]{4}-(?:0[1-9]|1[0-2])-(?:0[1-9]|[1-2][0-9]|3[0-1])");

    /**
     * The ISO date is directly followed by the ISO time with no separator, because strip removes
     * the space: "2023-02-01 01:23" arrives as "2023-02-0101:23". A 'T' between them is rejected.
     * Seconds and up to nine fraction digits are optional.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE).append(DateTimeFormatter.ISO_LOCAL_TIME)
            .toFormatter();

    /**
     * "00" pads seconds to two digits, e.g. 5.5 shows as "05.5".
     */
    private static final String PREFIX_PATTERN = "00";
    /**
     * Indices 0..3 give fixed fraction digits. ".###", up to three optional digits, is used only
     * by the default constructor.
     */
    private static final String[] POSTFIX_PATTERNS = {"", ".0", ".00", ".000", ".###"};
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance();

    static {
        SYMBOLS.setDecimalSeparator('.');
    }

    private final int precision;
    private final String pattern;

    /**
     * Create a new empty formatter with default settings (precision = -1, up to three fractional digits of seconds shown).
     */
    public LocalDateTimeFormatter() {
        // -1 marks the default mode: midnight prints as date only, and other times print with up
        // to three fraction digits.
        this.precision = -1;
        this.pattern = PREFIX_PATTERN + POSTFIX_PATTERNS[POSTFIX_PATTERNS.length - 1];
    }

    /**
     * Create a new empty formatter with given precision.
     *
     * @param precision the scale (round decimal) of value, the maximal allowed value is <tt>POSTFIX_PATTERNS.length - 2</tt>.
     */
    LocalDateTimeFormatter(int precision) {
        // Clamped to 0..3, with negatives becoming 0. Precision 0 prints whole seconds and prints
        // midnight as "00:00:00".
        this.precision = precision <= 0 ? 0 : Math.min(precision, POSTFIX_PATTERNS.length - 2);
        this.pattern = PREFIX_PATTERN + POSTFIX_PATTERNS[this.precision];
    }

    /**
     * Return the precision of current formatter implementation.
     *
     * @return the scale of precision state of current formatter.
     */
    int getPrecision() {
        return precision;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The formatted result of LocalDateTime values are SHOWN as follows:
     * <ul>
     * <li>{@code 2023-01-01} if time is start of day and no precision was given;</li>
     * <li>{@code 2023-01-01 00:00:00} if time is start of day but precision is given;</li>
     * <li>{@code 2023-12-31 09:12:23.5} if no precision was given and seconds having more precision;</li>
     * <li>{@code 2023-12-31 09:12:23.55} if precision is given.</li>
     * </ul>
     * <p>
     * Note: result of conversion is rounded half even ({@code RoundingMode.HALF_EVEN}) with defined scale value.
     * So use of this formatter can be the reason of losing accuracy.
     *
     * @param value the DateTime for converting, not {@code null}.
     * @return the String representation of date time value (result rounded with {@code HALF_EVEN} mode).
     * @throws NullPointerException if given date is {@code null}
     */
    @Override
    public String convert(LocalDateTime value) {
        // Date-only output happens only in default mode. The date-only branch of reconvert reads
        // it back as midnight.
        if (precision == -1 && value.equals(LocalDate.from(value).atStartOfDay())) {
            return value.toLocalDate().toString();
        }
        // Seconds and nanos are combined into one decimal so that rounding can carry into the
        // minute. Default mode also rounds to three digits.
        var second = BigDecimal.valueOf((double) value.getSecond() + (double) value.getNano() / 1e9)
                .setScale(precision == -1 ? POSTFIX_PATTERNS.length - 2 : precision, RoundingMode.HALF_EVEN);
        // Rounding can reach 60: 59.9996 at three digits gives 60.000. It is wrapped to 0.000 and
        // one minute is added, which may carry into the hour and date. So 23:59:59.9996 prints as
        // the next day's 00:00:00.000.
        if (second.compareTo(BigDecimal.valueOf(60)) >= 0) {
            second = second.subtract(BigDecimal.valueOf(60));
            value = value.plusMinutes(1);
        }
        // The date is taken from the possibly advanced value, after the carry above.
        return value.toLocalDate().toString().concat(" ").concat(String.format("%02d:%02d:%s", value.getHour(), value.getMinute(), new DecimalFormat(pattern, SYMBOLS).format(second)));
    }

    /**
     * {@inheritDoc}
     * <p>
     * The supported conversion of String value is contracted with the formatter {@code convert} method result for LocalDateTime values.
     * So method can understand the next input format:
     * <ul>
     * <li>{@code yyyy-MM-dd [hh:mm[:ss[.dddd..]]]}
     * (the text in square brackets may be skipped); Example: {@code 2023-02-01 01:23:59.1234}.</li>
     * <li>If given string contains only date, the time supposed as start of day.</li>
     * </ul>
     * <p>
     * Whitespaces and underscores are stripped from the input first.
     * An empty input is converted to default empty value (see {@link #DEFAULT_EMPTY_VALUE}).
     *
     * @param input the String representation of date time value, not {@code null}.
     * @return the DateTime value for a given String.
     * @throws NullPointerException if {@code input} is {@code null}.
     * @throws ConverterException   if {@code input} has not valid format for reconversion into date time,
     *                              for instances, if day, month have more symbols in it (as well as format like {@code yyyy-M-d}, {@code yy-mm-dd}).
     */
    @Override
    public LocalDateTime reconvert(String input) throws ConverterException {
        var stripped = Formatter.strip(input);
        if (stripped.isEmpty()) {
            return DEFAULT_EMPTY_VALUE;
        }
        try {
            // The date-only form is tried first because DATE_TIME_FORMATTER requires a time.
            if (DATE_PATTERN.matcher(stripped).matches()) {
                return LocalDate.parse(stripped).atStartOfDay();
            }
            return LocalDateTime.parse(stripped, DATE_TIME_FORMATTER);
        } catch (DateTimeParseException e) {
            throw new ConverterException(String.format("i18n|domain.format.unknown|%s", input), e);
        }
    }

    /**
     * Equality and hash follow the clamped precision only.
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
        var formatter = (LocalDateTimeFormatter) object;
        return precision == formatter.precision;
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{precision=%d}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), precision);
    }

}
