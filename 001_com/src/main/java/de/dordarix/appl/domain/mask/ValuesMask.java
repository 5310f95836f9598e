/*
 * Common contract for value masks, whether a single value, a range or a container of them. Masks
 * order among themselves, so they can sit in sorted sets. Visitor dispatches on each of the three
 * kinds.
 */
package de.dordarix.appl.domain.mask;

import de.dordarix.appl.domain.converter.Converter;

import java.util.Objects;

public interface ValuesMask<T extends Comparable<? super T>> extends Comparable<ValuesMask<T>> {

    default boolean isRange() {
        return !isSingle();
    }

    boolean isSingle();

    T getFrontier();

    boolean contains(T element);

    boolean isIncludedBy(ValuesMask<T> mask);

    boolean isOverlappedWith(ValuesMask<T> mask);

    <R> R accept(Visitor<T, R> visitor);

    ValuesMask<T> with(Converter<T, T> converter);

    @Override
    default int compareTo(final ValuesMask<T> another) {
        Objects.requireNonNull(another);
        // A mask that holds the other sorts first: for the range [1,10] and the single value 5,
        // the range compares as -1. When neither includes the other, their frontiers decide.
        if (Objects.equals(this, another))
            return 0;
        if (another.isIncludedBy(this))
            return -1;
        if (this.isIncludedBy(another))
            return 1;
        else
            return this.getFrontier().compareTo(another.getFrontier());
    }


    interface Visitor<T extends Comparable<? super T>, R> {

        R visit(ValuesMaskContainer<T> container);

        R visit(ValuesRange<T> range);

        R visit(SingleValue<T> value);

    }

}
