/*
 * Decodes an M-sequence capability byte into the on-request data octets for PREOPERATE and
 * OPERATE. Bits 6-7 must be zero, bits 4-5 select the PREOPERATE size and bits 1-3 the OPERATE
 * code. Code 000 is resolved with the process data lengths given at construction, and the reverse
 * conversion is unsupported.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Formats the M-sequence capability as the on-request data sizes in PREOPERATE and OPERATE.
 */
public class MSequenceCapabilityFormatter implements NumericFormatter {
    /**
     * Process data lengths in bytes; they are read only for OPERATE code 000.
     */
    private final int pdInBytesLength;
    private final int pdOutBytesLength;

    /**
     * With both lengths 0, OPERATE code 000 formats as "1".
     */
    MSequenceCapabilityFormatter() {
        this(0, 0);
    }

    public MSequenceCapabilityFormatter(int pdInBytesLength, int pdOutBytesLength) {
        this.pdInBytesLength = pdInBytesLength;
        this.pdOutBytesLength = pdOutBytesLength;
    }

    @Override
    public String convert(BigDecimal value) throws ConverterException {
        // check illegal operation
        if (((value.shortValueExact() >> 2) & 0b11) == 0b01) {
            throw new ConverterException(String.format("i18n|iodd11.std.illegal|%d", (value.shortValueExact() >> 1) & 0b111));
        }

        // check reserved values
        if (((value.shortValueExact() >> 6) & 0b11) != 0b00) {
            throw new ConverterException("i18n|iodd11.std.reserved");
        }

        String pre;
        int pOp = (value.shortValueExact() >> 4) & 0b11;
        switch (pOp) {
            case 0b00: {
                // (00) -> PREOPERATE = 1
                pre = "1";
                break;
            }
            case 0b01: {
                // (01) -> PREOPERATE = 2
                pre = "2";
                break;
            }
            case 0b10: {
                // (10) -> PREOPERATE = 8
                pre = "8";
                break;
            }
            case 0b11: {
                // (11) -> PREOPERATE = 32
                pre = "32";
                break;
            }
            default: {
                pre = "-";
                break;
            }
        }

        String op;
        int oOp = (value.shortValueExact() >> 1) & 0b111;
        switch (oOp) {
            case 0b000: {
                // (000) -> OPERATE = 1 / 2 depending on the process data length
                op = pdInBytesLength < 3 && pdOutBytesLength < 3 ? "1" : "2";
                break;
            }
            case 0b001:
            case 0b101: {
                // (001, 101) -> OPERATE = 2
                op = "2";
                break;
            }
            case 0b010:
            case 0b011:
            case 0b100: {
                // (010, 011, 100) -> OPERATE = 1
                op = "1";
                break;
            }
            case 0b110: {
                // (110) -> OPERATE = 8
                op = "8";
                break;
            }
            case 0b111: {
                // (111) -> OPERATE = 32
                op = "32";
                break;
            }
            default: {
                op = "-";
                break;
            }
        }

        // For example, 0x1A passes both checks. Bits 4-5 are 01, giving PREOPERATE "2", and bits
        // 1-3 are 101, giving OPERATE "2": "2 (PREOPERATE) / 2 (OPERATE) octets".
        return String.format("%s (PREOPERATE) / %s (OPERATE) octets", pre, op);
    }

    @Override
    public BigDecimal reconvert(String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass());
    }

    /**
     * Equality looks only at the class, so formatters with different process data lengths compare
     * equal.
     */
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
