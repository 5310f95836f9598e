package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.converter.ConverterException;

/**
 * Byte array to meaning object converter with need to extension from bit to byte representation and back again (see abstract implementations)
 *
 * @param <T>
 *            meaning object
 */
public interface Datatype<T> extends Converter<byte[], T> {
    /**
     * Upper bound (inclusive) of counting bytes in one datatype
     */
    int MAX_BYTES_NUMBER = 232;

    /**
     * Detection of position in byte (8 bits, or 1 byte) (<code>true</code> if internal or outward at length)
     *
     * @param fromBit
     *            start position in bit
     * @param bitLength
     *            length in bit
     * @return <code>true</code> if internal or outward at length
     */
    static boolean isPositionAlign(int fromBit, int bitLength) {
        // True if the field starts or ends on a byte boundary. Example: fromBit 3 with bitLength 5
        // ends at bit 8, giving true; fromBit 3 with bitLength 4 gives false.
        return fromBit % 8 == 0 || (fromBit + bitLength) % 8 == 0;
    }

    /**
     * Counting of bytes by <code>bitLength</code>
     *
     * @param bitLength
     *            bit-level length
     * @return counting bytes in one number
     */
    static int toBytesNumber(int bitLength) {
        // Ceiling division by 8. Lengths 1..8 give 1, 9 gives 2, 17 gives 3, and zero or a
        // negative length gives 0.
        return bitLength <= 0 ? 0 : ((bitLength - 1) / 8) + 1;
    }

    /**
     * Counting of bytes by a power of two expansion by <code>bitLength</code> (1, 2, 4, 8, 16, ...)
     *
     * @param bitLength
     *            bit-level length
     * @return counting bytes in one number
     */
    static int toBytesNumberAsPowerOfTwo(int bitLength) {
        if (bitLength <= 0) {
            return 0;
        }

        if (bitLength <= 8) {
            return 1;
        }

        if (bitLength <= 16) {
            return 2;
        }

        if (bitLength <= 32) {
            return 4;
        }

        if (bitLength <= 64) {
            return 8;
        }

        // Above 64 bits, takes the next power of two in bits and divides by 8 by lowering the
        // exponent by 3. Example: 65 or 100 bits give ceil(log2) = 7, so 2^4 = 16 bytes.
        return (int) Math.pow(2, Math.ceil(Math.log(bitLength) / Math.log(2)) - 3D);
    }

    /**
     * @return bit-level length
     */
    int getBitLength();

    /**
     * @return prompt text
     */
    String getPromptText();

    /**
     * An antonym for reconvert
     *
     * @param value
     *            to be converted byte array
     * @return meaning object
     * @throws ConverterException
     *             when failure to extension between bit and byte representation
     */
    default T toType(byte[] value) throws ConverterException {
        return convert(value);
    }

    /**
     * An antonym for convert
     *
     * @param value
     *            to be reconverted meaning object
     * @return byte array
     * @throws ConverterException
     *             when failure to reconvertion to bit representation
     */
    default byte[] toBytes(T value) throws ConverterException {
        return reconvert(value);
    }
}
