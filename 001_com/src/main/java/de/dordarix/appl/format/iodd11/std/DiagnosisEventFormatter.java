/*
 * Turns a diagnosis Event into display text. An empty event gives the configured label, and any
 * other event's code is resolved by the subclass's lookupName; a code without a name throws
 * ConverterException. from() builds an instance from a lookup function.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.Formatter;
import de.dordarix.comm.zalradex.Event;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public abstract class DiagnosisEventFormatter implements Formatter<Event> {
    /**
     * Returns an anonymous subclass. Because equals compares only the class, all formatters from
     * this factory compare equal whatever their label or lookup.
     */
    public static DiagnosisEventFormatter from(String label, Function<Integer, Optional<String>> lookupName) {
        return new DiagnosisEventFormatter(label) {
            @Override
            protected Optional<String> lookupName(int code) {
                return lookupName.apply(code);
            }
        };
    }

    private final String emptyLabel;

    /**
     * Package-private, so subclasses come from this package or from the factory.
     */
    DiagnosisEventFormatter(String label) {
        this.emptyLabel = Objects.requireNonNull(label);
    }

    protected abstract Optional<String> lookupName(int code);

    @Override
    public String convert(Event value) throws ConverterException {
        if (value.isEmpty()) {
            return emptyLabel;
        }

        Optional<String> oName = lookupName(value.code());
        if (oName.isEmpty()) {
            // The code is formatted in decimal; for example, code 0x1234 gives
            // "i18n|iodd11.std.event|4660".
            throw new ConverterException(String.format("i18n|iodd11.std.event|%d", value.code()));
        }
        return oName.get();
    }

    @Override
    public Event reconvert(String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass());
    }

    @Override
    public boolean equals(Object obj) {
        return !Objects.isNull(obj) && Objects.equals(getClass(), obj.getClass());
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{}", getClass().getSimpleName(),
                System.identityHashCode(this), hashCode());
    }
}
