/*
 * Represents a mask that matches exactly one value. Containment, inclusion and overlap all reduce
 * to whether the other mask contains this value. BigDecimal values are compared with compareTo and
 * hashed after stripping trailing zeros, so 1.0 and 1.00 count as the same value.
 */
package de.dordarix.appl.domain.mask;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.util.Exceptions;

import java.math.BigDecimal;
import java.util.Objects;

public class SingleValue<T extends Comparable<? super T>> implements ValuesMask<T> {

    private final T value;

    public SingleValue(final T value) {
        // Null is rejected here, so later calls can use value without checks.
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public boolean isSingle() {
        return true;
    }

    public T getValue() {
        return value;
    }

    @Override
    public T getFrontier() {
        return value;
    }

    @Override
    public boolean contains(final T value) {
        // The branch follows the argument's type; for BigDecimal the scale is ignored, so a mask
        // of 2.50 contains 2.5.
        if (value instanceof BigDecimal)
            return ((BigDecimal) this.value).compareTo((BigDecimal) value) == 0;
        else
            return Objects.equals(this.value, value);
    }

    @Override
    public boolean isIncludedBy(final ValuesMask<T> mask) {
        return mask.contains(value);
    }

    /**
     * For a single value, overlap and inclusion coincide: both hold exactly when the other mask
     * contains it.
     */
    @Override
    public boolean isOverlappedWith(final ValuesMask<T> mask) {
        return mask.contains(value);
    }

    @Override
    public <R> R accept(final ValuesMask.Visitor<T, R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public SingleValue<T> with(final Converter<T, T> converter) {
        // Returns a new mask holding the converted value and leaves this one unchanged. The call
        // goes through Exceptions.uncheck because convert may throw ConverterException inside the
        // lambda.
        return new SingleValue<>( Exceptions.uncheck(() -> converter.convert(value)) );
    }

    @Override
    public int hashCode() {
        if (this.value instanceof BigDecimal)
            return Objects.hash(this.getClass(), ((BigDecimal) this.value).stripTrailingZeros());
        return Objects.hash(this.getClass(), value);
    }

    @Override
    public boolean equals(final Object obj) {
        if (Objects.isNull(obj))
            return false;
        if (!Objects.equals(this.getClass(), obj.getClass()))
            return false;
        final SingleValue<T> another = (SingleValue<T>) obj;
        if (this.value instanceof BigDecimal)
            return ((BigDecimal) this.value).compareTo((BigDecimal) another.value) == 0;
        else
            return Objects.equals(this.value, another.value);
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{value=%s}", this.getClass().getSimpleName(), System.identityHashCode(this), hashCode(), value);
    }

}
