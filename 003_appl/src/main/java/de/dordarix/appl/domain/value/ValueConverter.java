/*
 * Converts raw byte arrays to display strings and back, tied to a Datatype that also reports the
 * bit length. The static factories either wrap a Datatype<String> directly or pair a Datatype<T>
 * with a Formatter<T> through Converter.compose. The with methods derive a new converter from a
 * numeric datatype extended by a converter, a formatter or both. Mixin lets another type expose
 * the same operations by forwarding each one to the converter it returns.
 */
package de.dordarix.appl.domain.value;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.converter.NumericConverter;
import de.dordarix.appl.domain.datatype.Datatype;
import de.dordarix.appl.domain.datatype.NumericDatatype;
import de.dordarix.appl.domain.datatype.NumericExtraDatatype;
import de.dordarix.appl.domain.datatype.OctetStringDatatype;
import de.dordarix.appl.domain.datatype.TimeDatatype;
import de.dordarix.appl.domain.datatype.TimeSpanDatatype;
import de.dordarix.appl.domain.format.DurationFormatter;
import de.dordarix.appl.domain.format.Formatter;
import de.dordarix.appl.domain.format.MaskFormatter;
import de.dordarix.appl.domain.format.MirroredLocalDateTimeFormatter;
import de.dordarix.appl.domain.format.NumericFormatter;
import de.dordarix.appl.domain.format.OctetsFormatter;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

public interface ValueConverter extends Converter<byte[], String> {

    int getBitLength();

    Datatype<?> getDatatype();

    default boolean hasNumericDatatype() {
        // The instanceof test also matches subclasses of NumericDatatype, so an extended numeric
        // datatype still counts as numeric.
        return getDatatype() instanceof NumericDatatype;
    }

    default Optional<NumericDatatype> getNumericDatatype() {
        if (getDatatype() instanceof NumericDatatype numericDatatype) {
            return Optional.of(numericDatatype);
        } else {
            return Optional.empty();
        }
    }

    default Optional<MaskFormatter<BigDecimal>> getNumericMaskFormatter() {
        // Empty for non-numeric datatypes; otherwise the datatype's own mask formatter, which is
        // also what from(NumericDatatype) formats with.
        return getNumericDatatype().map(NumericDatatype::getMaskFormatter);
    }

    default String toString(byte[] bytes) throws ConverterException {
        // toString and toBytes are plain aliases for convert and reconvert and add no behaviour.
        return convert(bytes);
    }

    default byte[] toBytes(String string) throws ConverterException {
        return reconvert(string);
    }

    default ValueConverter with(NumericConverter numericConverter) {
        // A null argument here means "leave this part unchanged" in the three-argument method.
        return with(numericConverter, null);
    }

    default ValueConverter with(NumericFormatter numericFormatter) {
        return with(null, numericFormatter);
    }

    default ValueConverter with(NumericConverter numericConverter, NumericFormatter numericFormatter) {

        // checks ...
        if (!hasNumericDatatype()) {
            // The type check runs before the null check, so a non-numeric converter is rejected
            // even when both arguments are null.
            throw new IllegalArgumentException("i18n|domain.numeric.required"); // i18n
        }

        // handling of corner cases
        if (Objects.isNull(numericConverter) && Objects.isNull(numericFormatter)) {
            // With nothing to add, the same instance comes back and no new converter is built.
            return this;
        }

        // extended numeric datatype
        NumericDatatype datatype = getNumericDatatype().get();
        // Each branch calls the NumericExtraDatatype.from overload that matches the supplied parts
        // and builds a new converter from the result; the receiver is not changed.
        if (Objects.isNull(numericConverter)) {
            return from(NumericExtraDatatype.from(datatype, numericFormatter));
        } else if (Objects.isNull(numericFormatter)) {
            return from(NumericExtraDatatype.from(datatype, numericConverter));
        } else {
            return from(NumericExtraDatatype.from(datatype, numericConverter, numericFormatter));
        }
    }

    /** Creates a value converter for octets. */
    static ValueConverter getDefaultOctetsConverter(int bitLength) {
        // The bit length is given to the octet string datatype, and getBitLength later reports it
        // from there.
        return ValueConverter.from(new OctetStringDatatype(bitLength), new OctetsFormatter());
    }

    /** Creates a value converter for time. */
    static ValueConverter getDefaultTimeConverter() {
        return ValueConverter.from(new TimeDatatype(), new MirroredLocalDateTimeFormatter(3));
    }

    /** Creates a value converter for timespan. */
    static ValueConverter getDefaultTimeSpanConverter() {
        return ValueConverter.from(new TimeSpanDatatype(), new DurationFormatter(3));
    }

    /** Creates a value converter from a numeric datatype. */
    static ValueConverter from(NumericDatatype numericDatatype) {
        // The formatter comes from the datatype itself, so the numeric format follows its mask
        // formatter.
        return from(numericDatatype, numericDatatype.getMaskFormatter());
    }

    /** Creates a value converter from a regular datatype. */
    static ValueConverter from(Datatype<String> datatype) {
        // No formatter is involved: the datatype itself already maps between bytes and strings,
        // and every call goes straight to it.
        return new ValueConverter() {

            @Override
            public int getBitLength() {
                return datatype.getBitLength();
            }

            @Override
            public Datatype<?> getDatatype() {
                return datatype;
            }

            @Override
            public String convert(byte[] bytes) throws ConverterException {
                return datatype.convert(bytes);
            }

            @Override
            public byte[] reconvert(String string) throws ConverterException {
                return datatype.reconvert(string);
            }
        };
    }

    /** Creates a value converter from a regular datatype and its formatter. */
    static <T> ValueConverter from(Datatype<T> datatype, Formatter<T> formatter) {
        return new ValueConverter() {

            // Composed once when the converter is created and reused for every conversion in both
            // directions.
            final Converter<byte[], String> converter = Converter.compose(datatype, formatter);

            @Override
            public int getBitLength() {
                return datatype.getBitLength();
            }

            @Override
            public Datatype<?> getDatatype() {
                return datatype;
            }

            @Override
            public String convert(byte[] bytes) throws ConverterException {
                return converter.convert(bytes);
            }

            @Override
            public byte[] reconvert(String string) throws ConverterException {
                return converter.reconvert(string);
            }

            @Override
            public String toString() {
                // This no-argument toString delegates to the composed converter; it is unrelated
                // to toString(byte[]).
                return converter.toString();
            }
        };
    }

    /** Adds the ability to convert byte arrays into strings and back. */
    public interface Mixin {

        default int getBitLength() {
            return getConverter().getBitLength();
        }

        default Datatype<?> getDatatype() {
            return getConverter().getDatatype();
        }

        default boolean hasNumericDatatype() {
            return getConverter().hasNumericDatatype();
        }

        default Optional<NumericDatatype> getNumericDatatype() {
            return getConverter().getNumericDatatype();
        }

        default Optional<MaskFormatter<BigDecimal>> getNumericMaskFormatter() {
            return getConverter().getNumericMaskFormatter();
        }

        default String toString(byte[] bytes) throws ConverterException {
            return getConverter().toString(bytes);
        }

        default byte[] toBytes(String string) throws ConverterException {
            return getConverter().toBytes(string);
        }

        ValueConverter getConverter();
    }
}
