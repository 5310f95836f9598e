/*
 * Checks a frame capability octet and reports the minimum process-data byte count as text such as
 * "2 byte", taking into account the process-data lengths given at construction.
 */
package de.dordarix.appl.format.iodd101.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class FrameCapabilityFormatter implements NumericFormatter {

    private final int pdTotalBytesLength;

    @SuppressWarnings("unused")
    FrameCapabilityFormatter() {
        this(0, 0);
    }

    public FrameCapabilityFormatter(int pdInBytesLength, int pdOutBytesLength) {
        this.pdTotalBytesLength = pdInBytesLength + pdOutBytesLength;
    }

    @Override
    public String convert(BigDecimal key) throws ConverterException {
        // Bits 2 to 6 must be zero; otherwise a ConverterException with a resource key is thrown.
        final int reserved = (key.shortValueExact() >> 2) & 0x1F;
        if (reserved != 0) {
            throw new ConverterException("i18n|iodd101.std.reserved");
        }
        final int framesize = (key.shortValueExact() >> 1) & 0x01;

        int pdMinBytesRequired = 1;
        // Example: lengths of 2 in and 1 out give 3, so two bytes. With no lengths given, a set
        // bit 1 also gives two bytes.
        if (pdTotalBytesLength > 2 || (pdTotalBytesLength == 0 && framesize == 1)) {
            pdMinBytesRequired = 2;
        }

        return String.format("%d byte", pdMinBytesRequired);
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
