package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.OctetsFormatter;

import java.util.Arrays;
import java.util.Objects;

/**
 * An octet string datatype for arbitrary bytes types
 *
 */
public class OctetStringDatatype implements Datatype<byte[]> {
    /**
     * A bytes number of datatype
     */
    private final int bytesNumber;

    /**
     * Constructor of an octet string type
     *
     * @param bytesNumber
     *            a bytes number of datatype
     * @throws IllegalArgumentException
     *             when bytes number of datatype is invalid
     */
    public OctetStringDatatype(int bytesNumber) {
        // Allowed sizes are 1..232 bytes.
        if (bytesNumber < 1 || bytesNumber > MAX_BYTES_NUMBER) {
            throw new IllegalArgumentException(String.format("i18n|domain.datatype.bytes|%d|%d|%d", bytesNumber, 1, MAX_BYTES_NUMBER));
        }

        this.bytesNumber = bytesNumber;
    }

    /**
     * @return a bytes number of datatype
     */
    public int getBytesNumber() {
        return bytesNumber;
    }

    /**
     * @return bit-level length
     */
    @Override
    public int getBitLength() {
        // Eight bits per byte: 232 bytes give 1856 bits.
        return bytesNumber << 3;
    }

    /**
     * @return the prompt of human-readable representation values
     */
    @Override
    public String getPromptText() {
        return String.format("i18n|domain.datatype.octetstring.meta|%d", bytesNumber);
    }

    /**
     * Convert byte array to human-readable representation (value)
     *
     * @param naked
     *            to be converted naked representation
     * @return human-readable representation
     * @throws ConverterException
     *             when <code>naked.length</code> is less or more than <code>bytesNumber</code>
     */
    @Override
    public byte[] convert(byte[] naked) throws ConverterException {
        // Decoding needs exactly bytesNumber bytes, with no padding accepted in either direction.
        if (naked.length < bytesNumber) {
            throw new ConverterException(String.format("i18n|domain.datatype.shortage|%d|%d", naked.length, bytesNumber));
        }

        if (naked.length > bytesNumber) {
            throw new ConverterException(String.format("i18n|domain.datatype.redundant|%d|%d", naked.length, bytesNumber));
        }

        // Returns a copy, so later changes to the input array do not reach the result.
        return Arrays.copyOfRange(naked, 0, naked.length);
    }

    /**
     * Convert human-readable representation (value) to byte array
     *
     * @param raw
     *            to be reconverted raw representation
     * @return byte array
     * @throws ConverterException
     *             when <code>raw.length</code> is more than <code>bytesNumber</code>
     */
    @Override
    public byte[] reconvert(byte[] raw) throws ConverterException {
        // Only too-long input is rejected; shorter input is padded below.
        if (raw.length > bytesNumber) {
            throw new ConverterException(String.format("i18n|domain.datatype.excess|%s|%s", new OctetsFormatter().convert(raw), bytesNumber));
        }

        byte[] naked = new byte[bytesNumber];

        // Right-aligns with leading zeros. bytesNumber 4 with {0x12, 0x34} gives {0, 0, 0x12,
        // 0x34}, and empty input gives all zeros.
        System.arraycopy(raw, 0, naked, bytesNumber - raw.length, raw.length);

        return naked;
    }

    /**
     * @see Objects#hash(Object...)
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass(), bytesNumber);
    }

    /**
     * Compare with other object equality
     *
     * @param other
     *            to be compared object
     * @return <code>true</code> if other object is of the same type and has the same fields values
     */
    @Override
    public boolean equals(Object other) {
        if (Objects.isNull(other)) {
            return false;
        }

        if (!Objects.equals(getClass(), other.getClass())) {
            return false;
        }

        return bytesNumber == ((OctetStringDatatype) other).bytesNumber;
    }

    /**
     * Getting the object string
     *
     * @return object string representation
     */
    @Override
    public String toString() {
        return String.format("%s!%h@%h{bytesNumber=%d}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), bytesNumber);
    }
}
