/*
 * Decodes an offset time octet into milliseconds: the top two bits pick a base and step, and the
 * low six bits count steps. Encoding back is not supported.
 */
package de.dordarix.appl.format.iodd101.std;

import de.dordarix.appl.domain.converter.NumericConverter;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Converts an offset time octet (2-bit time base, 6-bit multiplier) to milliseconds.
 */
public class OffsetTimeNumericConverter implements NumericConverter {

    @Override
    public BigDecimal convert(BigDecimal octet) {
        // A negative value, or one above 255, gives a time base outside 0..3 and hits the default
        // branch. Fractional or oversized values already fail in shortValueExact.
        final int tb = octet.shortValueExact() >> 6;
        final int mct = octet.shortValueExact() & 0x3F;
        return switch (tb) {
            case 0b00 -> BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(0.01));
            // Example: 69 is base 1 with multiplier 5, so 0.64 + 5 × 0.04 = 0.84 ms. The largest
            // octet, 255, gives 44.16 + 63 × 2.56 = 205.44 ms.
            case 0b01 -> BigDecimal.valueOf(0.64).add(BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(0.04)));
            case 0b10 -> BigDecimal.valueOf(3.2).add(BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(0.64)));
            case 0b11 -> BigDecimal.valueOf(44.16).add(BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(2.56)));
            default -> throw new IllegalStateException("Unknown / unsupported timebase value");
        };
    }

    @Override
    public BigDecimal reconvert(BigDecimal time) {
        throw new UnsupportedOperationException();
    };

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
        return String.format("%s!%h@%h{}", getClass().getSimpleName(), System.identityHashCode(this), hashCode());
    }

}
