/*
 * Keeps a string value and a data item's bytes in sync in both directions through a
 * ValueConverter, for use with JavaFX bindings. Listeners registered in the constructor push byte
 * changes through the converter into the value property and push value edits back into bytes. A
 * shared isConverting flag stops each update from bouncing back through the other listener.
 * Conversion failures are stored in a read-only exception property instead of being thrown, and
 * are combined with the isdu exception from DataItem.Mixin into an any-error view. Mixin forwards
 * the whole API to a held ValueSlot.
 */
package de.dordarix.appl.domain.value;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.data.DataItem;
import de.dordarix.appl.domain.data.RecordItem;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Definition of an value slot to display converted values of a byte array. The property
 * {@code value} can be used for two-way data binding to other fields.
 *
 */
public class ValueSlot implements DataItem.Mixin, ValueConverter.Mixin {
  /**
   * Creates the record item from subindex, bitOffset and the converter's bit length, so the item's
   * size always matches the converter.
   */
  public static ValueSlot from(final int subindex, final int bitOffset, final ValueConverter converter) {
    return new ValueSlot(RecordItem.from(subindex, bitOffset, converter.getBitLength()), converter);
  }

  private final DataItem dataItem;
  private final ValueConverter converter;
  /**
   * Starts as the empty string; empty text stands for no value and maps to a zero-length byte
   * array.
   */
  private final StringProperty valueProperty= new SimpleStringProperty("");
  /**
   * Holds the last conversion failure, or null after a conversion in either direction succeeds.
   */
  private final ReadOnlyObjectWrapper<ConverterException> converterExceptionWrapper= new ReadOnlyObjectWrapper<>();
  /**
   * Re-entrancy guard shared by both listeners: it is set while one direction runs, so the write
   * it makes to the other side does not start the opposite conversion.
   */
  private final AtomicBoolean isConverting= new AtomicBoolean();

  private ValueSlot(final DataItem dataItem, final ValueConverter converter) {
    this.dataItem= Objects.requireNonNull(dataItem);
    this.converter= Objects.requireNonNull(converter);
    // Only later changes are converted; the constructor never converts the bytes already present,
    // which is why with(...) calls onBytesChanged explicitly.
    bytesProperty().addListener((o, oldValue, newValue) -> onBytesChanged(newValue));
    valueProperty.addListener((o, oldValue, newValue) -> onValueChanged(newValue));
  }

  @Override
  public DataItem getDataItem() {
    return dataItem;
  }

  @Override
  public ValueConverter getConverter() {
    return converter;
  }

  public boolean isAnyErrors() {
    return isIsduException() || isConverterException();
  }

  public BooleanBinding isAnyErrorsBinding() {
    return isIsduExceptionBinding().or(isConverterExceptionBinding());
  }

  public Optional<? extends Exception> getAnyException() {
    // The isdu exception wins when both exceptions are present.
    return getIsduException().isPresent() ? getIsduException() : getConverterException();
  }

  public ObjectBinding<? extends Exception> createAnyExceptionBinding() {
    // Recomputed whenever either exception property changes; yields null when neither holds an
    // exception.
    return Bindings.createObjectBinding(() -> getAnyException().orElse(null), isduExceptionProperty(),
        converterExceptionProperty());
  }

  public boolean isValueNotExist() {
    return !isValueExist();
  }

  public boolean isValueExist() {
    // Both null and empty text count as no value.
    return Objects.nonNull(valueProperty.get()) && !valueProperty.get().isEmpty();
  }

  public BooleanBinding isValueExistBinding() {
    return valueProperty.isNotEmpty();
  }

  public void setValue(final String value) {
    // A changed value reaches onValueChanged through the listener, which writes the converted
    // bytes into the data item.
    valueProperty.set(value);
  }

  public String getValue() {
    return valueProperty.get();
  }

  public StringProperty valueProperty() {
    return valueProperty;
  }

  public boolean isConverterException() {
    return Objects.nonNull(converterExceptionWrapper.get());
  }

  public BooleanBinding isConverterExceptionBinding() {
    return converterExceptionWrapper.isNotNull();
  }

  public Optional<ConverterException> getConverterException() {
    return Optional.ofNullable(converterExceptionWrapper.get());
  }

  public ReadOnlyObjectProperty<ConverterException> converterExceptionProperty() {
    return converterExceptionWrapper.getReadOnlyProperty();
  }

  public void reconvert() {
    // Reruns value-to-bytes conversion on the current text; needed when the text is unchanged,
    // since setting an equal string fires no change event.
    onValueChanged(getValue());
  }

  public void reformat() {
    // Reruns bytes-to-value conversion on the current bytes, for example after the converter's
    // output would differ.
    onBytesChanged(getBytes());
  }

  protected void onValueChanged(final String newValue) {
    // getAndSet claims the flag atomically; if it was already set, this change came from
    // onBytesChanged writing the value and is ignored to avoid a loop.
    if (isConverting.getAndSet(true)) {
      return;
    }
    try {
      // Empty text stores a zero-length byte array without calling the converter.
      dataItem.setBytes(newValue.isEmpty() ? new byte[0] : getConverter().toBytes(newValue));
      converterExceptionWrapper.set(null);
    } catch (final ConverterException ce) {
      // On failure the bytes are cleared and the error is published; any bytes change this causes
      // is ignored by onBytesChanged because the flag is still set, so the user's text stays.
      dataItem.clear();
      converterExceptionWrapper.set(ce);
    } finally {
      // Resetting in finally keeps later updates from being blocked even if a runtime exception
      // escapes.
      isConverting.set(false);
    }
  }

  protected void onBytesChanged(final byte[] newBytes) {
    if (isConverting.getAndSet(true)) {
      return;
    }
    try {
      // Zero-length bytes map to empty text without calling the converter; setValue fires the
      // value listener, which returns early because the flag is set.
      setValue(newBytes.length == 0 ? "" : getConverter().toString(newBytes));
      converterExceptionWrapper.set(null);
    } catch (final ConverterException ce) {
      // Failure blanks the text but leaves the bytes untouched.
      valueProperty.set("");
      converterExceptionWrapper.set(ce);
    } finally {
      isConverting.set(false);
    }
  }

  public ValueSlot with(final ValueConverter converter) {
    // The new slot shares this slot's data item rather than a copy.
    final ValueSlot newValueSlot= new ValueSlot(dataItem, converter);
    // The constructor does not convert existing bytes, so this fills the new slot's value from
    // them at once.
    newValueSlot.onBytesChanged(dataItem.getBytes());
    return newValueSlot;
  }

  public ValueSlot detach(final ValueConverter converter) {
    // Uses a detached data item instead of the shared one; unlike with, the value is not filled
    // from the existing bytes.
    return new ValueSlot(dataItem.detach(), converter);
  }

  @Override
  public String toString() {
    // %h prints hash codes in hex, first the identity hash and then hashCode.
    return String.format("%s!%h@%h{value=%s,converter=%s,converterException=%s}", getClass().getSimpleName(),
        System.identityHashCode(this), this.hashCode(), getValue(), getConverter(), getConverterException());
  }

  /**
   * Routes both DataItem and ValueConverter access through getValueSlot, so an implementer
   * provides only the slot; overriding getDataItem and getConverter here sends every inherited
   * Mixin default to that slot.
   */
  public interface Mixin extends DataItem.Mixin, ValueConverter.Mixin {
    ValueSlot getValueSlot();

    @Override
    default DataItem getDataItem() {
      return getValueSlot().getDataItem();
    }

    @Override
    default ValueConverter getConverter() {
      return getValueSlot().getConverter();
    }

    default boolean isAnyErrors() {
      return getValueSlot().isAnyErrors();
    }

    default BooleanBinding isAnyErrorsBinding() {
      return getValueSlot().isAnyErrorsBinding();
    }

    default Optional<? extends Exception> getAnyException() {
      return getValueSlot().getAnyException();
    }

    default ObjectBinding<? extends Exception> createAnyExceptionBinding() {
      return getValueSlot().createAnyExceptionBinding();
    }

    default boolean isValueNotExist() {
      return getValueSlot().isValueNotExist();
    }

    default boolean isValueExist() {
      return getValueSlot().isValueExist();
    }

    default BooleanBinding isValueExistBinding() {
      return getValueSlot().isValueExistBinding();
    }

    default void setValue(final String value) {
      getValueSlot().setValue(value);
    }

    default String getValue() {
      return getValueSlot().getValue();
    }

    default StringProperty valueProperty() {
      return getValueSlot().valueProperty();
    }

    default boolean isConverterException() {
      return getValueSlot().isConverterException();
    }

    default BooleanBinding isConverterExceptionBinding() {
      return getValueSlot().isConverterExceptionBinding();
    }

    default Optional<ConverterException> getConverterException() {
      return getValueSlot().getConverterException();
    }

    default ReadOnlyObjectProperty<ConverterException> converterExceptionProperty() {
      return getValueSlot().converterExceptionProperty();
    }

    default void reconvert() {
      getValueSlot().reconvert();
    }

    default void reformat() {
      getValueSlot().reformat();
    }
  }
}
