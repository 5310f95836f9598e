/*
 * Decodes an encoded cycle-time byte into milliseconds, and fromUSeconds encodes microseconds into
 * such a byte. Bits 6-7 select the time base and bits 0-5 hold the multiplier; the reverse
 * conversion is unsupported.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.NumericConverter;

import java.math.BigDecimal;
import java.util.Objects;

public class CycleTimeNumericConverter implements NumericConverter {

    public static final BigDecimal MIN_VALUE = BigDecimal.valueOf(4);
    public static final BigDecimal MAX_VALUE = BigDecimal.valueOf(191);

    private static final BigDecimal MAX_TIME = BigDecimal.valueOf(132.8);

    /**
     * Integer division truncates down to the step of the chosen base. For example, 10000 us lies
     * in the second range: (10000 - 6400) / 400 = 9, so 64 + 9 = 73. Non-positive input gives 0,
     * and input above 132800 gives -1, the all-ones byte.
     */
    public static byte fromUSeconds(long uSeconds) {
        if (uSeconds <= 0) {
            return 0;
        } else if (uSeconds <= 6300) {
            // M=0 (100 - 6300)
            return (byte) (uSeconds / 100);
        } else if (uSeconds <= 31600) {
            // M=1 (6400 - 31600)
            return (byte) (64 + (uSeconds - 6400) / 400);
        } else if (uSeconds <= 132800) {
            // M=2 (32000 - 132800)
            return (byte) (128 + (uSeconds - 32000) / 1600);
        } else {
            return -1;
        }
    }

    @Override
    public BigDecimal convert(BigDecimal value) {
        // shortValueExact throws ArithmeticException for a fractional value or one outside the
        // short range. For example, 73 gives T = 1 and C = 9, so 6.4 + 9 * 0.4 = 10.0 ms, which
        // matches the fromUSeconds example.
        int T = value.shortValueExact() >> 6;
        int C = value.shortValueExact() & 0x3F;

        BigDecimal result;
        switch (T) {
            case 0: {
                // M=0 [in 100 us steps]
                result = BigDecimal.valueOf(C) // C
                        .multiply(BigDecimal.valueOf(0.1));
                break;
            }
            case 1: {
                // M=1 [6.4 ms - 31.6 ms]
                result = BigDecimal.valueOf(6.4) // C=0
                        .add(BigDecimal.valueOf(C) // C*0.4
                                .multiply(BigDecimal.valueOf(0.4)));
                break;
            }
            case 2: {
                // M=2 [32 ms - 132.8 ms]
                result = BigDecimal.valueOf(32) // C=0
                        .add(BigDecimal.valueOf(C) // C*1.6
                                .multiply(BigDecimal.valueOf(1.6)));
                break;
            }
            // Any other base, such as 192 and above or a negative input, is reported as the 132.8
            // ms maximum.
            default: {
                result = MAX_TIME;
            }
        }
        return result;
    }

    @Override
    public BigDecimal reconvert(BigDecimal value) {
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
