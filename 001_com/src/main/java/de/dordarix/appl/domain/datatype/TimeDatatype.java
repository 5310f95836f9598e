/*
 * Converts an 8-byte big-endian timestamp into a pair of date-times and back: an unsigned 32-bit
 * count of seconds since 1900-01-01, then a 32-bit fraction in units of 2^-32 s. convert puts the
 * reading counted from EPOCH_BEGIN in the key. For second counts below a threshold, it adds the
 * same count taken from EPOCH_MIRROR as an alternative. reconvert writes only the key, after
 * checking it against VALUES_RANGE, whose bounds getPromptText formats for error messages.
 * Instances hold no state and all compare equal.
 */
package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.Formatter;
import de.dordarix.appl.domain.format.LocalDateTimeFormatter;
import de.dordarix.appl.domain.mask.ValuesRange;
import de.dordarix.appl.domain.util.Exceptions;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import javafx.util.Pair;

/**
 * Datatype for converting 8 bytes binary AIS datetime; small second counts
 * may also denote a time after the mirror point
 */
public class TimeDatatype implements Datatype<Pair<LocalDateTime, Optional<LocalDateTime>>> {
	/**
	 * Number of bytes required for time representation
	 */
	private static final int REQUIRED_BYTES_NUMBER = 8;

	/**
	 * Beginning of the epoch
	 */
	private static final LocalDateTime EPOCH_BEGIN = LocalDateTime.parse("1900-01-01T00:00:00");
	/**
	 * First mirror AIS time flip
	 */
	private static final LocalDateTime EPOCH_MIRROR = LocalDateTime.parse("2036-02-07T06:28:16");
	/**
	 * End of the epoch
	 */
	private static final LocalDateTime EPOCH_END = LocalDateTime.parse("2120-02-07T06:28:16");

	/**
	 * Date formatter for error messages
	 */
	private static final Formatter<LocalDateTime> FORMATTER = new LocalDateTimeFormatter();
	/**
	 * Valid time span
	 */
	private static final ValuesRange<LocalDateTime> VALUES_RANGE = new ValuesRange<LocalDateTime>(EPOCH_BEGIN, EPOCH_END.minusNanos(1));

	/**
	 * Constructor
	 */
	public TimeDatatype() {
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
	public Pair<LocalDateTime, Optional<LocalDateTime>> convert(final byte[] bytes) throws ConverterException {
		if (bytes.length < REQUIRED_BYTES_NUMBER) {
			throw new ConverterException(String.format("i18n|domain.datatype.shortage|%d|%d", bytes.length, REQUIRED_BYTES_NUMBER));
		}
		if (bytes.length > REQUIRED_BYTES_NUMBER) {
			throw new ConverterException(String.format("i18n|domain.datatype.redundant|%d|%d", bytes.length, REQUIRED_BYTES_NUMBER));
		}

		final ByteBuffer bytesBuffer = ByteBuffer.wrap(bytes);

		// Reads the seconds unsigned, so FF FF FF FF gives 4294967295 rather than -1. A fraction
		// word of 80 00 00 00 gives 2147483648 × 0.2328… = 500000000 ns.
		final long seconds = Integer.toUnsignedLong(bytesBuffer.getInt());
		// fraction of a second in units of 2^-32 s, scaled to nanoseconds
		final long nanos = Math.round(Integer.toUnsignedLong(bytesBuffer.getInt()) * 0.23283064365386963);

		// second counts from this threshold on have no mirrored interpretation
		if (Long.compareUnsigned(seconds, 2650752000L) >= 0) {
			// Only the EPOCH_BEGIN reading; the Optional is empty.
			return new Pair<LocalDateTime, Optional<LocalDateTime>>(TimeDatatype.EPOCH_BEGIN.plusSeconds(seconds)
													.plusNanos(nanos), Optional.empty());
		}
		// Both readings: a count of 0 yields 1900-01-01T00:00 and EPOCH_MIRROR itself.
		return new Pair<LocalDateTime, Optional<LocalDateTime>>(TimeDatatype.EPOCH_BEGIN.plusSeconds(seconds)
		.plusNanos(nanos), Optional.of(TimeDatatype.EPOCH_MIRROR.plusSeconds(seconds)
		.plusNanos(nanos)));
	}

	@Override
	public byte[] reconvert(final Pair<LocalDateTime, Optional<LocalDateTime>> pair) throws ConverterException {
		// Only the key is checked and written; the Optional alternative is ignored.
		if (!VALUES_RANGE.contains(pair.getKey())) {
			throw new ConverterException(String.format("i18n|domain.datatype.range|%s|%s", FORMATTER.format(pair.getKey()), getPromptText()));
		}

		final ByteBuffer bytesBuffer = ByteBuffer.allocate(REQUIRED_BYTES_NUMBER);
		// The cast keeps the low 32 bits of the second count. Counts above 2147483647 become
		// negative ints whose bits convert reads back as unsigned, and counts of 2^32 or more wrap
		// around.
		bytesBuffer.putInt((int) Duration.between(TimeDatatype.EPOCH_BEGIN, pair.getKey())
									.getSeconds());
		// Scales nanoseconds to units of 2^-32 s. Adding Long.MIN_VALUE leaves the low 32 bits
		// unchanged, and the int cast keeps just those. So 500000000 ns becomes 2147483648 and is
		// stored as 80 00 00 00.
		bytesBuffer.putInt((int) (Math.round(pair.getKey().getNano() * 4.294967296) + Long.MIN_VALUE));
		return bytesBuffer.array();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass());
	}

	@Override
	public boolean equals(final Object that) {
		return !Objects.isNull(that) && Objects.equals(getClass(), that.getClass());
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{}", getClass().getSimpleName(), System.identityHashCode(this), hashCode());
	}
}
