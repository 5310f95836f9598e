package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * A BOOLEAN value bit or byte is either of <code>BigDecimal.ZERO</code> (false) or <code>BigDecimal.ONE</code> (true) and is read by <code>ByteBuffer.get()</code> from one bit or one byte.
 *
 */
public class BooleanDatatype extends NumericDatatype {
    /**
     * Naked representation of value FALSE (0)
     */
    public static final BigDecimal FALSE = BigDecimal.ZERO;

    /**
     * Naked representation of value TRUE (1)
     */
    public static final BigDecimal TRUE = BigDecimal.ONE;

    /**
     * Constructor of a boolean datatype
     *
     * @param isBit <code>true</code> if the boolean type is a single bit, <code>false</code> if it is a whole byte
     */
    public BooleanDatatype(boolean isBit) {
        // A single bit or a whole byte, with the value range fixed to FALSE..TRUE, so a decoded
        // value can only be 0 or 1.
        super(
                isBit ? 1 : Byte.SIZE, // one bit or one whole byte
                false, // value is an unsigned number
                FALSE,
                TRUE,
                new MaskFormatter<>(NumericFormatter.getBooleanFormatter())
        );
    }

    /**
     * Convert naked representation (value) to human-readable representation
     *
     * @param naked
     *            to be converted naked representation
     * @return human-readable representation
     */
    @Override
    public BigDecimal nakedConvert(ByteBuffer naked) {
        // Any non-zero byte reads as TRUE. convert has already masked the input to bitLength bits,
        // so for a single-bit type only bit 0 can be set here.
        return naked.get() != 0 ? TRUE : FALSE;
    }

    /**
     * Convert human-readable representation (value) to naked representation
     *
     * @param buffer
     *            to be used for reconversion
     * @param value
     *            human-readable representation to be reconverted
     * @return naked representation
     */
    @Override
    public ByteBuffer nakedReconvert(ByteBuffer buffer, BigDecimal value) {
        // Any non-zero value writes 0xFF. reconvert keeps this one byte, and convert of a 1-bit
        // type masks it back to 0x01, which reads as TRUE.
        return buffer.put(new byte[] { value.signum() != 0 ? (byte) 0xFF : 0 });
    }
}
