/*
 * Formats a pair of date-times as text and parses it back, handing each single date-time to an
 * inner LocalDateTimeFormatter. The key is always printed, and the optional second value, when
 * present, follows it in parentheses. Parsing reverses this by splitting off a trailing
 * parenthesised part.
 */
package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import javafx.util.Pair;

public class MirroredLocalDateTimeFormatter implements Formatter<Pair<LocalDateTime, Optional<LocalDateTime>>> {

    private final LocalDateTimeFormatter formatter;

    public MirroredLocalDateTimeFormatter() {
        this.formatter = new LocalDateTimeFormatter();
    }

    public MirroredLocalDateTimeFormatter(final int precision) {
        this.formatter = new LocalDateTimeFormatter(precision);
    }

    @Override
    public String convert(final Pair<LocalDateTime, Optional<LocalDateTime>> dateTime) {
        // Without a second value only the key is printed, so "A" and "A (B)" are both shapes that
        // reconvert accepts.
        if (dateTime.getValue().isEmpty())
            return formatter.convert(dateTime.getKey());
        else
            return String.format("%s (%s)", formatter.convert(dateTime.getKey()), formatter.convert(dateTime.getValue().get()) );
    }

    @Override
    public Pair<LocalDateTime, Optional<LocalDateTime>> reconvert(final String string) throws ConverterException {
        // lastIndexOf is used only when the text ends with ")"; null or unparenthesised text gives
        // -1 and is parsed whole as the key. For "A (B)" the key is "A", and the value is the text
        // from open + 2 up to the final ")", here "B".
        final int open = Objects.isNull(string) || !string.endsWith(")") ? -1 : string.lastIndexOf(" (");
        if (open >= 0)
            return new Pair<>(formatter.reconvert(string.substring(0, open)), Optional.of(formatter.reconvert(string.substring(open + 2, string.length() - 1))));
        return new Pair<>(formatter.reconvert(string), Optional.empty());
    }

    @Override
    public int hashCode() {
        // Equality and hash depend only on the class and the inner formatter, so two instances
        // with equal inner formatters are interchangeable.
        return Objects.hash(this.getClass(), formatter);
    }

    @Override
    public boolean equals(final Object obj) {
        if (Objects.isNull(obj))
            return false;
        if (!Objects.equals(this.getClass(), obj.getClass()))
            return false;
        final MirroredLocalDateTimeFormatter another = (MirroredLocalDateTimeFormatter) obj;
        return Objects.equals(this.formatter, another.formatter);
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{precision=%d}", this.getClass().getSimpleName(), System.identityHashCode(this), hashCode(), formatter.getPrecision());
    }

}
