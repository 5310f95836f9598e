/*
 * Encodes a process-data bit length into its one-octet descriptor, and decodes such a descriptor
 * into text like "12 bit" or "5 byte". Bit 7 selects byte mode and the low five bits hold the
 * length. The type decides which reserved bits are checked.
 */
package de.dordarix.appl.format.iodd101.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class ProcessDataFormatter implements NumericFormatter {

    private final Type type;

    public static byte fromBitsLength(int pdBits) {
        if (pdBits <= 0) {
            return 0; // PD length = 0
        }

        if (pdBits <= 16) {
            return (byte) pdBits; // PD length of 1..16 bits
        }

        if (pdBits <= 256) {
            // Rounds up to whole bytes and stores the byte count minus one: 40 bits give 5 bytes
            // and code 132, which convert turns back into "5 byte".
            final int pdBytes = (pdBits + 7) >> 3;
            return (byte) (128 + pdBytes - 1); // PD length of 17..256 bits, given in bytes
        }

        // PD length > 256 bits: same encoding as for 256 bits
        return (byte) -97;
    }

    public ProcessDataFormatter(Type type) {
        this.type = Objects.requireNonNull(type);
    }

    public enum Type {
        IN, OUT;
    }

    @Override
    public String convert(BigDecimal value) throws ConverterException {
        final int reserved1 = (value.shortValueExact() >> 5) & 0x01;
        if (reserved1 != 0) {
            throw new ConverterException("i18n|iodd101.std.reserved");
        }

        // Bit 5 is reserved for both types; bit 6 is checked only for OUT.
        if (type == Type.OUT) {
            final int reserved2 = (value.shortValueExact() >> 6) & 0x01;
            if (reserved2 != 0) {
                throw new ConverterException("i18n|iodd101.std.reserved");
            }
        }
        final boolean lengthInXBytes = ((value.shortValueExact() >> 7) & 0x01) != 0;

        // Bit mode accepts lengths 0 to 16. Byte mode rejects 0 and 1, so it covers 3 to 32 bytes.
        final int length = value.shortValueExact() & 0x0001F;

        // if length > 16, it must be given as octets
        if ((!lengthInXBytes && length >= 0x11) || (lengthInXBytes && length <= 0x01)) {
            throw new ConverterException(String.format("i18n|iodd101.std.illegal|%d", length));
        }

        // Example: 0x83 has bit 7 set and length 3, giving "4 byte", while 0x0C gives "12 bit".
        return (lengthInXBytes)
                ? String.format("%d byte", (length + 1))
                : String.format("%d bit", length);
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
        return !Objects.isNull(obj) && Objects.equals(getClass(), obj.getClass());
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{}", getClass().getSimpleName(), System.identityHashCode(this), hashCode());
    }

}
