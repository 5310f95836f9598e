/*
 * Decodes a process data length byte into "n bit" or "n octets", and fromBitsLength encodes a bit
 * count. Bit 7 selects octets, bits 0-4 hold the length, bit 5 is always reserved and bit 6 is
 * reserved only for OUT; the reverse conversion is unsupported.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Formats the process data length: bit 7 selects an octet length, bits 0..4 hold the length.
 */
public class ProcessDataFormatter implements NumericFormatter {
    /**
     * For example, 12 bits encode as 12. 40 bits round up to (40 + 7) >> 3 = 5 octets, encoded as
     * 128 + 5 - 1 = 0x84, which convert reads back as "5 octets". Above 256 the result -0x61 is
     * byte 0x9F, which convert shows as "32 octets".
     */
    public static byte fromBitsLength(int value) {
        if (value <= 0) {
            return 0;
        } else if (value <= 16) {
            // up to 16 bit
            return (byte) value;
        } else if (value <= 256) {
            // n octets, up to 32 octets
            return (byte) (128 + ((value + 7) >> 3) - 1); // -1 for starting from 0x80;
        } else {
            // maximum of 32 octets
            return -0x61;
        }
    }

    public enum Type {
        IN, // Process data input.
        OUT // Process data output.
    }

    private final Type type;

    public ProcessDataFormatter(Type type) {
        this.type = Objects.requireNonNull(type);
    }

    @Override
    public String convert(BigDecimal value) throws ConverterException {
        // check reserved values
        if (((value.shortValueExact() >> 5) & 0b1) != 0b0) {
            throw new ConverterException("i18n|iodd11.std.reserved");
        }
        // For IN, bit 6 is neither checked nor used.
        if (this.type == Type.OUT && (((value.shortValueExact() >> 6) & 0b1) != 0b0)) {
            throw new ConverterException("i18n|iodd11.std.reserved");
        }

        boolean isOctet = ((value.shortValueExact() >> 7) & 0b1) != 0b0;
        int bitOrOctet = value.shortValueExact() & 0b11111;
        // Bit mode allows 0..16 bits, and octet mode allows codes 2..31, shown as 3..32 octets.
        // For example, 0x81 fails with "i18n|iodd11.std.illegal|1".
        if (!isOctet && bitOrOctet >= 17 || isOctet && bitOrOctet <= 1) {
            throw new ConverterException(String.format("i18n|iodd11.std.illegal|%d", bitOrOctet));
        }

        return isOctet ? String.format("%d octets", bitOrOctet + 1) : String.format("%d bit", bitOrOctet);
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
     * Equality looks only at the class, so IN and OUT formatters compare equal.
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
