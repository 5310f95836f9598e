/*
 * Formats a revision octet as "Vmajor.minor", with the high nibble as major and the low nibble as
 * minor, and rejects any nibble above 9.
 */
package de.dordarix.appl.format.iodd101.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class RevisionIdFormatter implements NumericFormatter {

    private static final int MAX_FIELD_VALUE = 9;

    @Override
    public String convert(BigDecimal value) throws ConverterException {
        // Example: 0x11 gives "V1.1", and 0x1A fails because its minor nibble is 10. The minor
        // nibble is checked before the major one, so 0xAB reports 11.
        final int minorRevisionId = value.shortValueExact() & 0xF;
        final int majorRevisionId = (value.shortValueExact() >> 4) & 0xF;
        if (minorRevisionId > MAX_FIELD_VALUE) {
            throw new ConverterException(String.format("i18n|iodd101.std.illegal|%d", minorRevisionId));
        }
        if (majorRevisionId > MAX_FIELD_VALUE) {
            throw new ConverterException(String.format("i18n|iodd101.std.illegal|%d", majorRevisionId));
        }
        return String.format("V%d.%d", majorRevisionId, minorRevisionId);
    }

    @Override
    public BigDecimal reconvert(String definition) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass());
    }

    @Override
    public boolean equals(Object obj) {
        // Instances compare equal and hash alike by class alone, since this formatter holds no
        // state.
        return !Objects.isNull(obj) && Objects.equals(getClass(), obj.getClass());
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{}", getClass().getSimpleName(), System.identityHashCode(this), hashCode());
    }

}
