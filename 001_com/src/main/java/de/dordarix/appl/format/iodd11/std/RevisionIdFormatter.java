/*
 * Formats a revision byte as "V<major>.<minor>" from its two nibbles in lowercase hex; the reverse
 * conversion is unsupported.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Formats the revision id: major version in the upper nibble, minor version in the lower nibble.
 */
public class RevisionIdFormatter implements NumericFormatter {
    @Override
    public String convert(BigDecimal value) {
        int minorVersion = value.shortValueExact() & 0b1111;
        // For example, 0x11 gives "V1.1" and 0xAB gives "Va.b". The masks drop bits above 0xFF,
        // and shortValueExact throws for fractional or out-of-short-range values.
        int majorVersion = (value.shortValueExact() >> 4) & 0b1111; // Unsigned HEX values
        return String.format("V%x.%x", majorVersion, minorVersion);
    }

    @Override
    public BigDecimal reconvert(String value) {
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
