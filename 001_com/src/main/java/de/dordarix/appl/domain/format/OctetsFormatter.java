/*
 * Prints a byte array as comma-separated two-digit hexadecimal literals and parses such a list
 * back into bytes. Printing formats each byte directly. Parsing passes every item through the
 * decimal number formatter chain, composed with an 8-bit unsigned datatype.
 */
package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.datatype.UIntegerDatatype;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class OctetsFormatter implements Formatter<byte[]> {

    private static final Pattern SPLITTER = Pattern.compile(",");
    /**
     * Used only by reconvert, where it turns one text item into its byte form.
     */
    private final Converter<byte[], String> converter;

    public OctetsFormatter() {
        this.converter = Converter.compose(new UIntegerDatatype(8), NumericFormatter.getDecimalFormatter());
    }

    @Override
    public String convert(final byte[] bytes) {
        // %02X prints a byte as its unsigned value, so {1, -1} becomes "0x01,0xFF".
        return IntStream.range(0, bytes.length).mapToObj(i -> String.format("0x%02X", bytes[i])).collect(Collectors.joining(","));
    }

    @Override
    public byte[] reconvert(final String string) throws ConverterException {
        final String stripped = Formatter.strip(string);
        if (stripped.isEmpty())
            return new byte[]{};

        // Empty items are read as zero, so "0x01,,0x02" gives three bytes; splitAsStream drops
        // trailing empty items.
        final String[] parts = SPLITTER.splitAsStream(stripped).map(part -> part.isEmpty() ? "0x00" : part).toArray(String[]::new);
        // The buffer has room for one byte per item, so each item must decode to exactly one byte.
        final ByteBuffer buffer = ByteBuffer.allocate(parts.length);
        for (final String part : parts) {
            buffer.put(converter.reconvert(part));
        }
        return buffer.array();
    }

    @Override
    public int hashCode() {
        // Instances carry no configuration, so all of them are equal and share one hash.
        return Objects.hash(this.getClass());
    }

    @Override
    public boolean equals(final Object obj) {
        return !Objects.isNull(obj) && Objects.equals(this.getClass(), obj.getClass());
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{}", this.getClass().getSimpleName(), System.identityHashCode(this), hashCode());
    }

}
