package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.mask.SingleValue;
import de.dordarix.appl.domain.mask.ValuesMask;
import de.dordarix.appl.domain.mask.ValuesMaskContainer;
import de.dordarix.appl.domain.mask.ValuesRange;
import de.dordarix.appl.domain.util.Exceptions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Basic (with a maximum accuracy of the last bit) of a number (boolean, decimal and floating point) type
 *
 */
public abstract class NumericDatatype implements Datatype<BigDecimal>, ValuesMaskContainer.Mixin<BigDecimal> {
    /**
     * Upper bound (inclusive) of counting bits in one number
     */
    private static final int MAX_BITS_LENGTH = Long.SIZE;

    /**
     * Counting of bytes needed for the maximal bit length of one number
     */
    private static final int MAX_BYTES_NUMBER = Datatype.toBytesNumberAsPowerOfTwo(MAX_BITS_LENGTH);

    /**
     * A bit length of datatype
     */
    private final int bitLength;

    /**
     * Whether the highest bit of the datatype is the sign bit and is propagated to the higher bits
     */
    private final boolean isPropagateSignBit;

    /**
     * A mask format
     */
    private final MaskFormatter<BigDecimal> maskFormatter;

    /**
     * A fence of human-readable representation values
     */
    private final ValuesMaskContainer<BigDecimal> valuesMaskContainer;

    /**
     * Constructor of a number type (precise constructor)
     *
     * @param bitLength
     *            bit-level length
     * @param isPropagateSignBit
     *            whether numbers can be received with a sign bit
     * @param maskFormatter
     *            a mask formatter
     */
    protected NumericDatatype(int bitLength, boolean isPropagateSignBit, MaskFormatter<BigDecimal> maskFormatter) {
        this(bitLength, isPropagateSignBit, maskFormatter, new ValuesMaskContainer<>());
    }

    /**
     * Constructor of a number type (lazy constructor of a values range mask)
     *
     * @param bitLength
     *            bit-level length
     * @param isPropagateSignBit
     *            whether numbers can be received with a sign bit
     * @param minimum
     *            minimal human-readable representation of a values range
     * @param maximum
     *            maximal human-readable representation of a values range
     * @param maskFormatter
     *            a mask formatter
     */
    protected NumericDatatype(int bitLength, boolean isPropagateSignBit, BigDecimal minimum, BigDecimal maximum, MaskFormatter<BigDecimal> maskFormatter) {
        this(bitLength, isPropagateSignBit, maskFormatter, new ValuesMaskContainer<>(minimum, maximum));
    }

    /**
     * Constructor of a number type (basic constructor)
     *
     * @param bitLength
     *            bit-level length
     * @param isPropagateSignBit
     *            whether numbers can be received with a sign bit
     * @param maskFormatter
     *            a mask formatter
     * @param valuesMaskContainer
     *            a fence of human-readable representation values
     * @throws IllegalArgumentException
     *             when bit-level length is invalid
     */
    protected NumericDatatype(int bitLength, boolean isPropagateSignBit, MaskFormatter<BigDecimal> maskFormatter, ValuesMaskContainer<BigDecimal> valuesMaskContainer) {
        // Limited to 1..64 bits because decoding and encoding go through a single long.
        if (bitLength < 1 || bitLength > MAX_BITS_LENGTH) {
            throw new IllegalArgumentException(String.format("i18n|domain.datatype.bits|%d|%d|%d", bitLength, 1, MAX_BITS_LENGTH));
        }

        this.bitLength = bitLength;
        this.isPropagateSignBit = isPropagateSignBit;
        this.maskFormatter = Objects.requireNonNull(maskFormatter);
        this.valuesMaskContainer = Objects.requireNonNull(valuesMaskContainer);
    }

    /**
     * @return bit-level length
     */
    @Override
    public int getBitLength() {
        return bitLength;
    }

    /**
     * @return whether numbers can be received with a sign bit
     */
    public boolean isPropagateSignBit() {
        return isPropagateSignBit;
    }

    /**
     * @return a mask formatter
     */
    public MaskFormatter<BigDecimal> getMaskFormatter() {
        return maskFormatter;
    }

    /**
     * @return a fence of human-readable representation values
     */
    @Override
    public ValuesMaskContainer<BigDecimal> getValuesMaskContainer() {
        return valuesMaskContainer;
    }

    /**
     * Extension of a datatype with one single value
     *
     * @param value
     *            human-readable representation of a single value
     * @param prompt
     *            prompt text to be attached to the single value
     * @return expanded datatype
     */
    public NumericDatatype addValuesMask(BigDecimal value, String prompt) {
        return addValuesMask(new SingleValue<>(value), prompt);
    }

    /**
     * Extension of a datatype with a range of values
     *
     * @param minimum
     *            minimal human-readable representation of a values range to be attached to the values range
     * @param maximum
     *            maximal human-readable representation of a values range to be attached to the values range
     * @param prompt
     *            prompt text to be attached to the values range
     * @return expanded datatype
     */
    public NumericDatatype addValuesMask(BigDecimal minimum, BigDecimal maximum, String prompt) {
        return addValuesMask(new ValuesRange<>(minimum, maximum), prompt);
    }

    /**
     * Extension of a datatype with a values mask
     *
     * @param valuesMask
     *            values mask to be attached to the datatype
     * @param prompt
     *            prompt text to be attached to the values mask
     * @return expanded datatype
     */
    public NumericDatatype addValuesMask(ValuesMask<BigDecimal> valuesMask, String prompt) {
        // The mask goes to both the formatter and the container so that prompts and validation
        // agree. This instance is changed in place and returned for chaining.
        maskFormatter.add(valuesMask, prompt);
        valuesMaskContainer.add(valuesMask);

        return this;
    }

    /**
     * @return the prompt of human-readable representation values
     */
    @Override
    public String getPromptText() {
        // Joins the text of both single values and ranges, separated by ", ".
        return String.join(", ", valuesMaskContainer.accept(new ValuesMaskVisitor(true, true)));
    }

    /**
     * @return the prompt of human-readable representation single values
     */
    public Collection<String> formatSingleValues() {
        return valuesMaskContainer.accept(new ValuesMaskVisitor(true, false));
    }

    /**
     * @return the prompt of human-readable representation values range
     */
    public Collection<String> formatValuesRange() {
        return valuesMaskContainer.accept(new ValuesMaskVisitor(false, true));
    }

    /**
     * Convert byte array to human-readable representation (value) decimal
     *
     * @param value
     *            to be converted
     * @return human-readable representation
     * @throws ConverterException
     *             when number of bytes is less or more than calculated number from bit-level length,
     *             or when validation of naked human-readable representation after conversion is failed
     */
    @Override
    public BigDecimal convert(byte[] value) throws ConverterException {
        // Input is short only if it is below the power-of-two width and also holds too few bits. A
        // 24-bit type accepts 3 or 4 bytes; a 12-bit type rejects 1 byte because 8 < 12.
        if (value.length < Datatype.toBytesNumberAsPowerOfTwo(bitLength) && value.length * Byte.SIZE < bitLength) {
            throw new ConverterException(String.format("i18n|domain.datatype.shortage|%d|%d", value.length, Datatype.toBytesNumber(bitLength)));
        }

        // Longer than the power-of-two width is rejected; for example, 5 bytes for a 24-bit type.
        if (value.length > Datatype.toBytesNumberAsPowerOfTwo(bitLength)) {
            throw new ConverterException(String.format("i18n|domain.datatype.redundant|%d|%d", value.length, Datatype.toBytesNumberAsPowerOfTwo(bitLength)));
        }

        // Bits 0..bitLength-1 form the mask of the value bits.
        BitSet bits = new BitSet(MAX_BITS_LENGTH);

        bits.set(0, bitLength);
        // Reads the bytes as an unsigned big-endian number, keeps the low 64 bits and masks them
        // to bitLength. Example: 12 bits from {0xFA, 0xBC} gives 0xABC.
        bits.and(BitSet.valueOf(new long[] { new BigInteger(1, value).longValue() }));

        // When the top value bit is set, every higher bit up to 64 is filled. Example: 12-bit
        // 0xABC becomes 0xFFFFFFFFFFFFFABC, which is -1348.
        if (isPropagateSignBit && bits.get(bitLength - 1)) {
            bits.set(bitLength, bits.size()); // sign extension of the two's complement code
        }

        // toByteArray is little-endian and drops trailing zero bytes, giving an empty array for 0.
        // The copy pads it to 8 bytes so getLong, getFloat or get always have enough data.
        BigDecimal naked = nakedConvert(
                ByteBuffer
                        .wrap(Arrays.copyOfRange(bits.toByteArray(), 0, MAX_BYTES_NUMBER))
                        .order(ByteOrder.LITTLE_ENDIAN)
        );

        // Validation applies to the decoded human-readable value, not to the raw bytes.
        if (!valuesMaskContainer.contains(naked)) {
            throw new ConverterException(String.format("i18n|domain.datatype.range|%s|%s", maskFormatter.format(naked), getPromptText()));
        }

        return naked;
    }

    /**
     * Convert human-readable representation (value) decimal to byte array
     *
     * @param value
     *            to be reconverted
     * @return byte array in big-endian order
     * @throws ConverterException
     *             when validation of human-readable representation before reconversion is failed
     */
    @Override
    public byte[] reconvert(BigDecimal value) throws ConverterException {
        // Checked before encoding, so an out-of-range value never produces bytes.
        if (!valuesMaskContainer.contains(value)) {
            throw new ConverterException(String.format("i18n|domain.datatype.range|%s|%s", maskFormatter.format(value), getPromptText()));
        }

        // The output width is the power-of-two byte count: 12 bits give 2 bytes, 24 bits give 4.
        byte[] naked = new byte[Datatype.toBytesNumberAsPowerOfTwo(bitLength)];
        // allocate returns a big-endian buffer of 8 bytes, which is enough for the widest subtype
        // write.
        ByteBuffer buffer = nakedReconvert(ByteBuffer.allocate(MAX_BYTES_NUMBER), value);
        // The limit becomes the number of bytes written: 8 for putLong, 4 for putFloat, 1 for the
        // boolean put.
        buffer.flip();
        // Example: -1348 in a 12-bit type yields {0xFA, 0xBC}. Bits above bitLength stay as
        // written, and convert masks them off again.
        buffer.position(buffer.limit() - naked.length).get(naked, 0, naked.length); /* take the lowest bytes of the big-endian buffer */

        return naked;
    }

    /**
     * Convert naked representation (value) to human-readable representation
     *
     * @param naked
     *            to be converted naked representation
     * @return human-readable representation
     * @throws BufferUnderflowException
     *             when <code>naked</code> buffer isn't big enough
     */
    public abstract BigDecimal nakedConvert(ByteBuffer naked);

    /**
     * Convert human-readable representation (value) to naked representation
     *
     * @param buffer
     *            to be used for reconversion
     * @param value
     *            human-readable representation to be reconverted
     * @return naked representation
     * @throws BufferOverflowException
     *             when <code>buffer</code> isn't big enough
     */
    public abstract ByteBuffer nakedReconvert(ByteBuffer buffer, BigDecimal value);

    /**
     * @see Objects#hash(Object...)
     */
    @Override
    public int hashCode() {
        // The class is part of the hash, matching equals, which requires the exact same class.
        return Objects.hash(getClass(), bitLength, isPropagateSignBit, maskFormatter, valuesMaskContainer);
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

        // An exact class match, so a subclass instance never equals a base instance with the same
        // fields.
        if (!Objects.equals(getClass(), other.getClass())) {
            return false;
        }

        NumericDatatype otherDatatype = (NumericDatatype) other;

        return bitLength == otherDatatype.bitLength && isPropagateSignBit == otherDatatype.isPropagateSignBit && Objects.equals(maskFormatter, otherDatatype.maskFormatter)
                && Objects.equals(valuesMaskContainer, otherDatatype.valuesMaskContainer);
    }

    /**
     * Getting the object string
     *
     * @return object string representation
     */
    @Override
    public String toString() {
        return String.format("%s!%h@%h{bitLength=%d,isPropagateSignBit=%b,maskFormatter=%s,valuesMaskContainer=%s}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), bitLength,
                isPropagateSignBit, maskFormatter, valuesMaskContainer);
    }

    /**
     * A visitor for tied to two subdomains ("single values" and "values range") human-readable representation values of a mixed mask
     */
    private class ValuesMaskVisitor implements ValuesMask.Visitor<BigDecimal, Collection<String>> {
        /**
         * Whether to include single values mask
         */
        private final boolean isIncludeSingleValues;

        /**
         * Whether to include values range mask
         */
        private final boolean isIncludeValuesRanges;

        /**
         * The received mark by one of subdomains
         */
        private final List<String> items = new ArrayList<>();

        /**
         * Constructor of a values mask visitor as initialization of fields
         *
         * @param isIncludeSingleValues
         *            whether to include single values mask
         * @param isIncludeValuesRanges
         *            whether to include values range mask
         */
        ValuesMaskVisitor(boolean isIncludeSingleValues, boolean isIncludeValuesRanges) {
            this.isIncludeSingleValues = isIncludeSingleValues;
            this.isIncludeValuesRanges = isIncludeValuesRanges;
        }

        /**
         * Visitor for subdomains mixin container
         *
         * @param mask
         *            values mask mixin
         * @return marks by one of subdomains
         */
        @Override
        public Collection<String> visit(ValuesMaskContainer<BigDecimal> mask) {
            // Adds nothing itself and returns the list gathered so far.
            return items;
        }

        /**
         * Visitor for subdomain values range
         *
         * @param mask
         *            values mask mixin
         * @return marks by one of subdomains
         */
        @Override
        public Collection<String> visit(ValuesRange<BigDecimal> mask) {
            // Excluded ranges leave the list unchanged.
            if (!isIncludeValuesRanges) {
                return items;
            }

            // Rendered as "from .. to".
            items.add(
                    String.format(
                            "%s .. %s",
                            Exceptions.uncheck(() -> maskFormatter.getFormatter().convert(mask.getFrom())),
                            Exceptions.uncheck(() -> maskFormatter.convert(mask.getTo()))
                    )
            );

            return items;
        }

        /**
         * Visitor for subdomain single value
         *
         * @param mask
         *            values mask mixin
         * @return marks by one of subdomains
         */
        @Override
        public Collection<String> visit(SingleValue<BigDecimal> mask) {
            if (!isIncludeSingleValues) {
                return Collections.emptyList();
            }

            items.add(Exceptions.uncheck(() -> maskFormatter.convert(mask.getValue())));

            return items;
        }
    }
}
