/*
 * Converts between cycle time in microseconds and its one-octet code, whose top two bits select a
 * time base and whose low six bits hold a multiplier. fromUSeconds encodes, and convert decodes an
 * octet to milliseconds.
 */
package de.dordarix.appl.format.iodd101.std;

import de.dordarix.appl.domain.converter.NumericConverter;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Converts a cycle time octet (2-bit time base, 6-bit multiplier) to milliseconds.
 */
public class CycleTimeNumericConverter implements NumericConverter {

    /**
     * Each band maps to one time base: 1000 µs gives 10, 10000 µs gives 64 + 3600/400 = 73, and
     * values over 537600 µs give -1, the all-ones octet.
     */
    public static byte fromUSeconds(long microseconds) {
        if (microseconds <= 0) {
            return 0;
        }
        if (microseconds <= 6300L) {
            return (byte) (microseconds / 100L);
        }
        if (microseconds <= 31600L) {
            return (byte) (64L + (microseconds - 6400L) / 400L);
        }
        if (microseconds <= 132800L) {
            return (byte) (128L + (microseconds - 32000L) / 1600L);
        }
        if (microseconds <= 537600L) {
            return (byte) (192L + (microseconds - 134400L) / 6400L);
        }
        return (byte) -1;
    }

    @Override
    public BigDecimal convert(BigDecimal octet) {
        // shortValueExact throws for fractional or out-of-short values. A negative octet, or one
        // above 255, yields a time base outside 0..3 and lands in the default branch.
        final int tb = octet.shortValueExact() >> 6;
        final int mct = octet.shortValueExact() & 0x3F;
        return switch (tb) {
            // Example: 73 is base 1 with multiplier 9, so 6.4 + 9 × 0.4 = 10.0 ms.
            case 0b00 -> BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(0.1));
            case 0b01 -> BigDecimal.valueOf(6.4).add(BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(0.4)));
            case 0b10 -> BigDecimal.valueOf(32).add(BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(1.6)));
            case 0b11 -> BigDecimal.valueOf(134.4).add(BigDecimal.valueOf(mct).multiply(BigDecimal.valueOf(6.4)));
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
