/*
 * Defines two-way conversion between raw bytes and display strings, pairing a Datatype that
 * decodes the bytes with either the datatype's own string conversion or a Formatter composed onto
 * it. Static factories build anonymous implementations. Default methods derive numeric views from
 * the datatype, and with(...) rebuilds the converter around a NumericExtraDatatype that carries an
 * extra numeric converter, formatter or both. Mixin forwards the same API to whatever getConverter
 * returns, so implementers supply only that one accessor.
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

/**
 * Definition of an byte[] to String converter, backed by {@link Datatype} and {@link Formatter}
 * used for {@link ValueSlot}.
 *
 */
public interface ValueConverter extends Converter<byte[], String> {
  /**
   * Each call builds new datatype and formatter instances; length is passed through to
   * OctetStringDatatype unchanged.
   */
  public static ValueConverter getDefaultOctetsConverter(final int length) {
    return from(new OctetStringDatatype(length), new OctetsFormatter());
  }

  public static ValueConverter getDefaultTimeConverter() {
    return from(new TimeDatatype(), new MirroredLocalDateTimeFormatter(3));
  }

  public static ValueConverter getDefaultTimeSpanConverter() {
    return from(new TimeSpanDatatype(), new DurationFormatter(3));
  }

  public static ValueConverter from(final NumericDatatype datatype) {
    // Delegates to the two-argument from with the mask formatter the datatype supplies, so numbers
    // are shown the way that mask prescribes.
    return from(datatype, datatype.getMaskFormatter());
  }

  /**
   * For datatypes that already produce strings, convert and reconvert go straight to the datatype
   * with no formatter step, and toString is not overridden.
   */
  public static ValueConverter from(final Datatype<String> datatype) {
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
      public String convert(final byte[] bytes) throws ConverterException {
        return datatype.convert(bytes);
      }

      @Override
      public byte[] reconvert(final String t) throws ConverterException {
        return datatype.reconvert(t);
      }
    };
  }

  public static <T> ValueConverter from(final Datatype<T> datatype, final Formatter<T> formatter) {
    return new ValueConverter() {
      // Built once when the instance is created and reused for every conversion; both directions
      // go through this composed converter.
      final Converter<byte[], String> converter= Converter.compose(datatype, formatter);

      @Override
      public int getBitLength() {
        return datatype.getBitLength();
      }

      @Override
      public Datatype<?> getDatatype() {
        return datatype;
      }

      @Override
      public String convert(final byte[] bytes) throws ConverterException {
        return converter.convert(bytes);
      }

      @Override
      public byte[] reconvert(final String t) throws ConverterException {
        return converter.reconvert(t);
      }

      @Override
      public String toString() {
        // Describes the converter by the composed converter's text, which ValueSlot.toString
        // embeds.
        return converter.toString();
      }
    };
  }

  /**
   * Bit width of the value, taken from the datatype; ValueSlot.from uses it as the length of the
   * record item it creates.
   */
  int getBitLength();

  Datatype<?> getDatatype();

  /**
   * True only when the datatype is a NumericDatatype; this gates the numeric helpers below and
   * with(...).
   */
  default boolean hasNumericDatatype() {
    return getDatatype() instanceof NumericDatatype;
  }

  default Optional<NumericDatatype> getNumericDatatype() {
    if (!hasNumericDatatype()) {
      return Optional.empty();
    }
    // The instanceof check above guarantees this cast succeeds.
    return Optional.of((NumericDatatype) getDatatype());
  }

  default Optional<MaskFormatter<BigDecimal>> getNumericMaskFormatter() {
    // Empty for non-numeric datatypes.
    return getNumericDatatype().map(NumericDatatype::getMaskFormatter);
  }

  /**
   * Same as convert under a clearer name; ValueSlot calls this one.
   */
  default String toString(final byte[] bytes) throws ConverterException {
    return convert(bytes);
  }

  default byte[] toBytes(final String s) throws ConverterException {
    return reconvert(s);
  }

  /**
   * Adds only a numeric converter and leaves the formatter argument null.
   */
  default ValueConverter with(final NumericConverter converter) {
    return with(converter, null);
  }

  default ValueConverter with(final NumericFormatter formatter) {
    return with(null, formatter);
  }

  /**
   * With both arguments null this returns the same instance; otherwise it wraps the numeric
   * datatype in a NumericExtraDatatype built from whichever parts are given and returns a new
   * converter over it.
   */
  default ValueConverter with(final NumericConverter converter, final NumericFormatter formatter) {
    // The check runs first, so a non-numeric converter fails even for the no-op call with(null,
    // null).
    if (!hasNumericDatatype()) {
      throw new IllegalArgumentException("i18n|domain.numeric.required");
    }
    if (Objects.isNull(converter) && Objects.isNull(formatter)) {
      return this;
    }
    // get() cannot be empty here because hasNumericDatatype was checked above.
    final NumericDatatype datatype= getNumericDatatype().get();
    if (Objects.isNull(converter)) {
      return ValueConverter.from(NumericExtraDatatype.from(datatype, formatter));
    }
    if (Objects.isNull(formatter)) {
      return ValueConverter.from(NumericExtraDatatype.from(datatype, converter));
    }
    return ValueConverter.from(NumericExtraDatatype.from(datatype, converter, formatter));
  }

  /**
   * Lets a class expose the converter API by implementing only getConverter; each default forwards
   * one call, so results follow whatever getConverter returns at call time.
   */
  interface Mixin {
    ValueConverter getConverter();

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

    default String toString(final byte[] bytes) throws ConverterException {
      return getConverter().toString(bytes);
    }

    default byte[] toBytes(final String s) throws ConverterException {
      return getConverter().toBytes(s);
    }
  }
}
