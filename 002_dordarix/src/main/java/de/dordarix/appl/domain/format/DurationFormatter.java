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
 * DurationFormatter for duration values.
 *
 * <p>
 * LocalTime formatter which converts a duration to a local formatted string or vice versa.
 * </p>
 */
public class DurationFormatter implements Formatter<Duration> {
	/**
	 * Returned for empty input, so a blank field reads as a zero duration.
	 */
	private static final Duration DEFAULT_EMPTY_VALUE = Duration.ofSeconds(0);
	/**
	 * The optional day digits are followed directly by hh:mm:ss. The unescaped dot matches any
	 * separator before the fraction. Backtracking lets 205:30:00 read as 2 days and 05:30:00.
	 */
	private static final Pattern PATTERN = Pattern.compile("[-+]?(\\d+)?(\\d{2}:\\d{2}:\\d{2}(?:.\\d*)?)");

	private final LocalDateTimeFormatter formatter;

	/**
	 * Creates a new formatter instance for duration with the given precision.
	 *
	 * @param precision precision to be used
	 */
	public DurationFormatter(int precision) {
		this.formatter = new LocalDateTimeFormatter(precision);
	}

	/**
	 * Creates a new formatter instance for duration using default precision.
	 *
	 * @see #DurationFormatter(int)
	 */
	public DurationFormatter() {
		this.formatter = new LocalDateTimeFormatter();
	}

	/**
	 * Returns a formatted string for given duration according to precision setting of formatter.
	 *
	 * @param duration the duration to convert
	 * @return the string representing the duration
	 *
	 * @see #DurationFormatter(int)
	 */
	@Override
	public String convert(Duration duration) {
		// Only the time of day is used from the formatted date-time, taken from index 11 on. Whole
		// days come from toDays() and are printed separately.
		String formatted = this.formatter.convert(LocalDate.now().atStartOfDay().plus(duration.abs()));

		// toDays() truncates, and the sign is printed once in front, e.g. minus 26 hours gives -1
		// followed by the formatted 02:00:00.
		return (duration.isNegative() ? "-" : "")
				.concat((duration.toDays() != 0) ? Long.toString(Math.abs(duration.toDays())) + " " : "")
				.concat(formatted.length() >= 11 ? formatted.substring(11) : "00:00:00");
	}

	/**
	 * Returns a duration for the formatted value as described in convert method.
	 *
	 * @param format the format to reconvert
	 * @return the duration represented by the formatted string
	 *
	 * @see #convert(Duration)
	 * @see LocalTime#parse(CharSequence)
	 */
	@Override
	public Duration reconvert(String format) throws ConverterException {
		String trimmedFormat = Formatter.strip(format);

		if (trimmedFormat.isEmpty()) {
			return DEFAULT_EMPTY_VALUE;
		}

		Matcher matcher = PATTERN.matcher(trimmedFormat);

		if (!matcher.matches()) {
			throw new ConverterException(String.format("i18n|domain.format.unknown|%s", format));
		}

		// The sign is taken from the text, and the rest is parsed as a non-negative duration.
		boolean negative = trimmedFormat.startsWith("-");

		try {
			// LocalTime.parse rejects fields out of range, such as hour 24, and that failure is
			// rethrown as ConverterException.
			Duration duration = Duration.ofNanos(LocalTime.parse(matcher.group(2)).toNanoOfDay())
					.plusDays((Objects.isNull(matcher.group(1)) ? 0 : Integer.parseInt(matcher.group(1))));

			return negative ? duration.negated() : duration;
		} catch (DateTimeParseException exception) {
			throw new ConverterException(String.format("i18n|domain.format.unknown|%s", format), exception);
		}
	}

	@Override
	public int hashCode() {
		// The precision formatter is part of equality, so instances with different precision
		// differ.
		return Objects.hash(this.getClass(), this.formatter);
	}

	@Override
	public boolean equals(Object object) {
		if (Objects.isNull(object)) {
			return false;
		}

		if (!Objects.equals(this.getClass(), object.getClass())) {
			return false;
		}

		DurationFormatter formatter = (DurationFormatter) object;

		return Objects.equals(this.formatter, formatter.formatter);
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{precision=%d}", this.getClass().getSimpleName(), System.identityHashCode(this), this.hashCode(), this.formatter.getPrecision());
	}
}
