package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.NumericConverter;
import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;
import de.dordarix.appl.domain.mask.ValuesMask;
import de.dordarix.appl.domain.mask.ValuesMaskContainer;
import de.dordarix.appl.domain.util.Exceptions;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Objects;

import javafx.util.Pair;

/**
 * An extra datatype is a basic decorator (physical value = converter(naked value) | naked value = reconverter(physical value)) with a numeric physical value
 *
 */
public class NumericExtraDatatype extends NumericDatatype {
    /**
     * A basic decorator datatype
     */
    private final NumericDatatype datatype;

    /**
     * A converter between naked and physical values
     */
    private final NumericConverter converter;

    /**
     * Transformation of a base datatype into an extra precise datatype
     *
     * @param datatype
     *            a basic decorator datatype
     * @param converter
     *            a converter
     * @return accurate datatype
     */
    public static NumericExtraDatatype from(NumericDatatype datatype, NumericConverter converter) {
        // Keeps the formatting of the base datatype and only changes the values through the
        // converter.
        return from(datatype, converter, NumericFormatter.from(datatype.getMaskFormatter().getFormatter()));
    }

    /**
     * Transformation of a base datatype into an extra precise datatype
     *
     * @param datatype
     *            a basic decorator datatype
     * @param formatter
     *            a formatter
     * @return accurate datatype
     */
    public static NumericExtraDatatype from(NumericDatatype datatype, NumericFormatter formatter) {
        // The identity converter leaves values unchanged, so only the formatting differs from the
        // base.
        return from(datatype, NumericConverter.identity(), formatter);
    }

    /**
     * Transformation of a base datatype into an extra precise datatype
     *
     * @param datatype
     *            a basic decorator datatype
     * @param converter
     *            a converter
     * @param formatter
     *            a formatter
     * @return accurate datatype
     */
    public static NumericExtraDatatype from(NumericDatatype datatype, NumericConverter converter, NumericFormatter formatter) {
        // convert and reconvert check the converted (physical) value, so the container has to
        // describe physical values rather than the base's naked ones.
        ValuesMaskContainer<BigDecimal> valuesMaskContainer = datatype.getValuesMaskContainer().with(converter);
        MaskFormatter<BigDecimal> maskFormatter = new MaskFormatter<>(formatter);

        // Each prompt entry is copied now with its mask passed through the converter. Masks added
        // to the base datatype later are not seen by this instance.
        for (Pair<ValuesMask<BigDecimal>, String> item : datatype.getMaskFormatter()) {
            maskFormatter.add(item.getKey().with(converter), item.getValue());
        }

        return new NumericExtraDatatype(datatype, valuesMaskContainer, maskFormatter, converter);
    }

    /**
     * Constructor of a basic decorator datatype
     *
     * @param datatype
     *            a basic decorator datatype
     * @param valuesMaskContainer
     *            a fence of human-readable representation (physical value) values
     * @param maskFormatter
     *            a mask formatter
     * @param converter
     *            a converter
     */
    public NumericExtraDatatype(NumericDatatype datatype, ValuesMaskContainer<BigDecimal> valuesMaskContainer, MaskFormatter<BigDecimal> maskFormatter, NumericConverter converter) {
        // Bit length and sign handling come from the base, so bit extraction and sign extension
        // match it exactly.
        super(datatype.getBitLength(), datatype.isPropagateSignBit(), maskFormatter, valuesMaskContainer);

        this.datatype = Objects.requireNonNull(datatype);
        this.converter = Objects.requireNonNull(converter);
    }

    /**
     * @return a converter
     */
    public NumericConverter getConverter() {
        return converter;
    }

    /**
     * Convert naked representation to human-readable representation
     *
     * @param naked
     *            to be converted naked representation
     * @return human-readable representation
     * @throws BufferUnderflowException
     *             when raw buffer isn't big enough <code>datatype.getBitLength / Byte.SIZE</code>
     */
    @Override
    public BigDecimal nakedConvert(ByteBuffer naked) {
        // The base decodes the bytes first, then the converter maps the naked value to the
        // physical value.
        return Exceptions.uncheck(() -> converter.convert(datatype.nakedConvert(naked)));
    }

    /**
     * Convert human-readable representation to naked representation
     *
     * @param buffer
     *            to be used for reconversion
     * @param value
     *            human-readable representation to be reconverted
     * @return naked representation
     * @throws BufferOverflowException
     *             when naked buffer isn't big enough (free space < <code>datatype.getBitLength() / Byte.SIZE</code>)
     */
    @Override
    public ByteBuffer nakedReconvert(ByteBuffer buffer, BigDecimal value) {
        // Reverse order: physical to naked through the converter, then the base writes the bytes.
        return Exceptions.uncheck(() -> datatype.nakedReconvert(buffer, converter.reconvert(value)));
    }

    /**
     * @see Objects#hash(Object...)
     */
    @Override
    public int hashCode() {
        // The wrapped base datatype is not part of hash or equality; only the inherited fields and
        // the converter are.
        return Objects.hash(super.hashCode(), converter);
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
        // super.equals already required the exact same class, so the cast cannot fail.
        if (!super.equals(other)) {
            return false;
        }

        NumericExtraDatatype otherDatatype = (NumericExtraDatatype) other;

        return Objects.equals(converter, otherDatatype.converter);
    }

    /**
     * Getting the object string
     *
     * @return object string representation
     */
    @Override
    public String toString() {
        return String.format("%s!%h@%h{bitLength=%d,isPropagateSignBit=%b,maskFormatter=%s,valuesMaskContainer=%s,converter=%s}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
                getBitLength(), isPropagateSignBit(), getMaskFormatter(), getValuesMaskContainer(), converter);
    }
}
