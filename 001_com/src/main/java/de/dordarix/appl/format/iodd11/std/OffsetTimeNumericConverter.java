/*
 * Decodes an encoded offset-time byte into milliseconds. Bits 6-7 pick one of four time bases and
 * bits 0-5 the multiplier. The highest base is capped at 126.08 ms, and the reverse conversion is
 * unsupported.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.NumericConverter;

import java.math.BigDecimal;
import java.util.Objects;

public class OffsetTimeNumericConverter implements NumericConverter {
    public static final BigDecimal MIN_VALUE = BigDecimal.valueOf(1);
    public static final BigDecimal MAX_VALUE = BigDecimal.valueOf(224);

    private static final BigDecimal MAX_TIME = BigDecimal.valueOf(126.08);

    @Override
    public BigDecimal convert(BigDecimal value) {
        // For example, 133 (0x85) gives T = 2 and C = 5, so 3.2 + 5 * 0.64 = 6.4 ms. A value
        // outside 0..255 gives a T outside 0..3 and reaches the IllegalStateException, and
        // shortValueExact throws ArithmeticException for fractions.
        int T = value.shortValueExact() >> 6;
        int C = value.shortValueExact() & 0x3F;

        BigDecimal result;
        switch (T) {
            case 0b00: {
                // M=0 [in 10 us steps]
                result = BigDecimal.valueOf(C) // C
                        .multiply(BigDecimal.valueOf(0.01));
                break;
            }
            case 0b01: {
                // M=1 [0.64 ms - 3.16 ms]
                result = BigDecimal.valueOf(0.64) // C=0
                        .add(BigDecimal.valueOf(C) // C*0.04
                                .multiply(BigDecimal.valueOf(0.04)));
                break;
            }
            case 0b10: {
                // M=2 [3.2 ms - 43.52 ms]
                result = BigDecimal.valueOf(3.2) // C=0
                        .add(BigDecimal.valueOf(C) // C*0.64
                                .multiply(BigDecimal.valueOf(0.64)));
                break;
            }
            case 0b11: {
                // M=3 [44.16 ms - 126.08 ms]
                BigDecimal time = BigDecimal.valueOf(44.16) // C=0
                        .add(BigDecimal.valueOf(C) // C*2.56
                                .multiply(BigDecimal.valueOf(2.56)));

                // C up to 32 stays within range (44.16 + 32 * 2.56 = 126.08). For example, C = 63
                // would give 205.44, so it is clipped to 126.08.
                result = time.compareTo(MAX_TIME) > 0 ? MAX_TIME : time;

                break;
            }
            default: {
                throw new IllegalStateException("Unknown / unsupported timebase value");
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
