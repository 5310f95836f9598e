/*
 * Closed interval of comparable values, stored with its lower end first. Inclusion and overlap are
 * decided by testing the ends against the other mask. BigDecimal ends compare by value, so scale
 * does not matter.
 */
package de.dordarix.appl.domain.mask;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.util.Exceptions;

import java.math.BigDecimal;
import java.util.Objects;

public class ValuesRange<T extends Comparable<? super T>> implements ValuesMask<T> {

    private final T from;
    private final T to;

    public ValuesRange(final T from, final T to) {
        // Ends given in descending order are swapped: (10, 3) yields from 3 and to 10. Equal ends
        // give a one-value range that still reports isSingle as false.
        this.from = from.compareTo(to) < 0 ? from : to;
        this.to = from.compareTo(to) < 0 ? to : from;
    }

    @Override
    public boolean isSingle() {
        return false;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }

    @Override
    public T getFrontier() {
        return from;
    }

    @Override
    public boolean contains(final T element) {
        // Both ends are inclusive, so [3,10] contains 3 and 10.
        return element.compareTo(from) >= 0 && element.compareTo(to) <= 0;
    }

    @Override
    public boolean isIncludedBy(final ValuesMask<T> mask) {
        // Only the two ends are tested against the other mask.
        return mask.contains(from) && mask.contains(to);
    }

    @Override
    public boolean isOverlappedWith(final ValuesMask<T> mask) {
        // True when the other mask lies inside this range or holds either end. [1,5] overlaps
        // [3,8] because [3,8] contains 5, and [1,10] overlaps the single value 4 because 4 lies
        // inside.
        return mask.isIncludedBy(this) || mask.contains(from) || mask.contains(to);
    }

    @Override
    public <R> R accept(final Visitor<T, R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public ValuesRange<T> with(final Converter<T, T> converter) {
        // Both ends are converted and passed back through the constructor, so a converter that
        // reverses order still gives from <= to.
        return new ValuesRange<>( Exceptions.uncheck(() -> converter.convert(from)), Exceptions.uncheck(() -> converter.convert(to)) );
    }

    @Override
    public int hashCode() {
        // The type of from decides for both ends. Trailing zeros are stripped to match the
        // compareTo test in equals, so [1.0, 2] and [1.00, 2.0] share a hash.
        if (this.from instanceof BigDecimal)
            return Objects.hash(this.getClass(), ((BigDecimal) this.from).stripTrailingZeros(), ((BigDecimal) this.to).stripTrailingZeros());
        return Objects.hash(this.getClass(), from, to);
    }

    @Override
    public boolean equals(final Object obj) {
        if (Objects.isNull(obj))
            return false;
        if (!Objects.equals(this.getClass(), obj.getClass()))
            return false;
        final ValuesRange<T> another = (ValuesRange<T>) obj;
        if (this.from instanceof BigDecimal)
            return ((BigDecimal) this.from).compareTo((BigDecimal) another.from) == 0 && ((BigDecimal) this.to).compareTo((BigDecimal) another.to) == 0;
        else
            return Objects.equals(this.from, another.from) && Objects.equals(this.to, another.to);
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{from=%s,to=%s}", this.getClass().getSimpleName(), System.identityHashCode(this), hashCode(), from, to);
    }

}
