/*
 * Converts an 8-byte big-endian time span into a Duration and back: a signed 32-bit second count,
 * then an unsigned fraction in units of 2^-32 s. reconvert accepts only durations inside
 * VALUES_RANGE, whose signed 32-bit bounds getPromptText formats for error messages. Instances
 * hold no state and all compare equal.
 */
package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.DurationFormatter;
import de.dordarix.appl.domain.format.Formatter;
import de.dordarix.appl.domain.mask.ValuesRange;
import de.dordarix.appl.domain.util.Exceptions;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Objects;

/**
 * Datatype for converting 8 bytes binary AIS time span into/from
 * java.time.Duration
 */
public class TimeSpanDatatype implements Datatype<Duration> {
	/**
	 * Number of bytes required for time span representation
	 */
	private static final int REQUIRED_BYTES_NUMBER = 8;

	/**
	 * Maximal (by absolute value) negative duration according to AIS
	 */
	private static final Duration DURATION_MAX_NEGATIVE = Duration.parse("-PT2147483648S");
	/**
	 * Maximal (by absolute value) positive duration according to AIS
	 */
	private static final Duration DURATION_MAX_POSITIVE = Duration.parse("PT2147483647S");

	/**
	 * Date formatter for error messages
	 */
	private static final Formatter<Duration> FORMATTER = new DurationFormatter();
	/**
	 * Valid time span
	 */
	private static final ValuesRange<Duration> VALUES_RANGE = new ValuesRange<Duration>(DURATION_MAX_NEGATIVE, DURATION_MAX_POSITIVE);

	/**
	 * Constructor
	 */
	public TimeSpanDatatype() {
		;
	}

	@Override
	public int getBitLength() {
		return REQUIRED_BYTES_NUMBER << 3;
	}

	@Override
	public String getPromptText() {
		return String.format("%s..%s", Exceptions.uncheck(() -> FORMATTER.convert(VALUES_RANGE.getFrom())), Exceptions.uncheck(() -> FORMATTER.convert(VALUES_RANGE.getTo())));
	}

	@Override
	public Duration convert(final byte[] bytes) throws ConverterException {
		if (bytes.length < REQUIRED_BYTES_NUMBER) {
			throw new ConverterException(String.format("i18n|domain.datatype.shortage|%d|%d", bytes.length, REQUIRED_BYTES_NUMBER));
		}
		if (bytes.length > REQUIRED_BYTES_NUMBER) {
			throw new ConverterException(String.format("i18n|domain.datatype.redundant|%d|%d", bytes.length, REQUIRED_BYTES_NUMBER));
		}

		// Unlike the seconds in TimeDatatype, the first word is read signed and the fraction is
		// added on top. FF FF FF FF 80 00 00 00 gives ofSeconds(-1, 500000000), which is -0.5 s.
		final ByteBuffer bytesBuffer = ByteBuffer.wrap(bytes);
		// fraction of a second in units of 2^-32 s, scaled to nanoseconds
		return Duration.ofSeconds(bytesBuffer.getInt(), Math.round(Integer.toUnsignedLong(bytesBuffer.getInt()) * 0.23283064365386963));
	}

	@Override
	public byte[] reconvert(final Duration value) throws ConverterException {
		// The bounds are those of a signed int, so for any duration between them the cast below
		// keeps the whole second count.
		if (!VALUES_RANGE.contains(value)) {
			throw new ConverterException(String.format("i18n|domain.datatype.range|%s|%s", FORMATTER.format(value), getPromptText()));
		}

		final ByteBuffer bytesBuffer = ByteBuffer.allocate(REQUIRED_BYTES_NUMBER);
		// getSeconds floors, so -0.5 s is stored as -1 s plus a fraction of 500000000 ns, the
		// layout convert reads back.
		bytesBuffer.putInt((int) value.getSeconds());
		// Same scaling as in TimeDatatype: adding Long.MIN_VALUE leaves the low 32 bits alone, and
		// the cast keeps only those bits.
		bytesBuffer.putInt((int) (Math.round(value.getNano() * 4.294967296) + Long.MIN_VALUE));
		return bytesBuffer.array();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass());
	}

	@Override
	public boolean equals(Object that) {
		return !Objects.isNull(that) && Objects.equals(getClass(), that.getClass());
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{}", getClass().getSimpleName(), System.identityHashCode(this), hashCode());
	}
}
