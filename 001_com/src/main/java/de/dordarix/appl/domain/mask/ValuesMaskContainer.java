/*
 * Groups value masks under an optional bounding range and keeps them in a TreeSet ordered by the
 * masks' own compareTo. add admits a mask only when it lies inside the bounding range and overlaps
 * no existing child, so the children stay disjoint. Queries look at the children when there are
 * any and otherwise fall back to the bounding range. With neither, the container counts as
 * unbounded for contains and overlap. Mixin lets other types expose the container's private
 * single-value and range checks.
 */
package de.dordarix.appl.domain.mask;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.util.Exceptions;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

public class ValuesMaskContainer<T extends Comparable<? super T>> implements ValuesMask<T>, Iterable<ValuesMask<T>> {

    /**
     * Null for an unbounded container, which only the no-argument constructor creates.
     */
    private final ValuesRange<T> mainRange;
    /**
     * Ordered by ValuesMask.compareTo, so first() supplies the frontier returned by getFrontier.
     */
    private final SortedSet<ValuesMask<T>> children;

    public ValuesMaskContainer() {
        this.mainRange = null;
        this.children = new TreeSet<>();
    }

    public ValuesMaskContainer(final T from, final T to) {
        // ValuesRange orders the two ends, so from and to may be passed in either order.
        this(new ValuesRange<>(from, to));
    }

    private ValuesMaskContainer(final ValuesRange<T> mainRange) {
        this.mainRange = Objects.requireNonNull(mainRange);
        this.children = new TreeSet<>();
    }

    private boolean hasSingleValues() {
        if (this.children.isEmpty())
            return Objects.nonNull(mainRange) && mainRange.isSingle();
        else
            return this.children.stream().anyMatch(ValuesMask::isSingle);
    }

    private boolean hasValuesRanges() {
        if (this.children.isEmpty())
            return Objects.nonNull(mainRange) && mainRange.isRange();
        else
            return this.children.stream().anyMatch(ValuesMask::isRange);
    }

    public ValuesMaskContainer<T> addAll(final Iterator<? extends ValuesMask<T>> masks) {
        masks.forEachRemaining(this::add);
        return this;
    }

    public ValuesMaskContainer<T> add(final ValuesMask<T> candidate) {
        // Bounds are checked first, then overlap with each existing child. Either failure throws
        // IllegalArgumentException, whose message is a pipe-separated i18n key followed by the two
        // masks, and nothing is added.
        if (Objects.nonNull(mainRange) && !candidate.isIncludedBy(mainRange))
            throw new IllegalArgumentException(String.format("i18n|domain.mask.range|%s|%s", candidate, mainRange));
        final Optional<ValuesMask<T>> overlapped = this.children.stream()
            .filter(mask -> mask.isOverlappedWith(candidate))
            .findFirst();
        if (overlapped.isPresent())
            throw new IllegalArgumentException(String.format("i18n|domain.mask.overlap|%s|%s", candidate, overlapped.get()));
        this.children.add(candidate);
        return this;
    }

    @Override
    public boolean isSingle() {
        // Single only with exactly one child that is itself single, so an empty container is never
        // single.
        return this.children.size() == 1 && this.children.first().isSingle();
    }

    @Override
    public T getFrontier() {
        // With neither a bounding range nor a child there is no lower end to report.
        if (Objects.isNull(mainRange) && this.children.isEmpty())
            throw new UnsupportedOperationException();

        if (this.children.isEmpty())
            return mainRange.getFrontier();
        else
            return this.children.first().getFrontier();
    }

    @Override
    public boolean contains(final T element) {
        // An empty, unbounded container contains every element; once children exist, only their
        // values count, not the whole bounding range.
        if (this.children.isEmpty())
            return Objects.isNull(mainRange) || mainRange.contains(element);
        else
            return this.children.stream().anyMatch(mask -> mask.contains(element));
    }

    @Override
    public boolean isIncludedBy(final ValuesMask<T> mask) {
        if (this.children.isEmpty())
            return Objects.nonNull(mainRange) && mainRange.isIncludedBy(mask);
        else
            return this.children.stream().allMatch(child -> child.isIncludedBy(mask));
    }

    @Override
    public boolean isOverlappedWith(final ValuesMask<T> mask) {
        if (this.children.isEmpty())
            return Objects.isNull(mainRange) || mask.isOverlappedWith(mainRange);
        else
            return this.children.stream().anyMatch(mask::isOverlappedWith);
    }

    @Override
    public <R> R accept(final Visitor<T, R> visitor) {
        // The bounding range is visited only when there are no children. Then each child is
        // visited in sorted order, and finally the container itself; only the container's visit
        // result is returned.
        if (Objects.nonNull(mainRange) && this.children.isEmpty())
            mainRange.accept(visitor);
        for (final ValuesMask<T> mask : children) {
            mask.accept(visitor);
        }
        return visitor.visit(this);
    }

    @Override
    public ValuesMaskContainer<T> with(final Converter<T, T> converter) {
        // The bounding range is converted first, so add can check each converted child against it.
        // A conversion that breaks the bounds or disjointness throws IllegalArgumentException.
        final ValuesMaskContainer<T> result = Objects.isNull(mainRange) ? new ValuesMaskContainer<>() : new ValuesMaskContainer<>(mainRange.with(converter));
        for (final ValuesMask<T> mask : this) {
            result.add( Exceptions.uncheck(() -> mask.with(converter)) );
        }
        return result;
    }

    @Override
    public Iterator<ValuesMask<T>> iterator() {
        return this.children.iterator();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getClass(), mainRange, children);
    }

    @Override
    public boolean equals(final Object obj) {
        if (Objects.isNull(obj))
            return false;
        if (!Objects.equals(this.getClass(), obj.getClass()))
            return false;
        final ValuesMaskContainer another = (ValuesMaskContainer) obj;
        return Objects.equals(this.mainRange, another.mainRange) && Objects.equals(this.children, another.children);
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{mainRange=%s}", this.getClass().getSimpleName(), System.identityHashCode(this), hashCode(), mainRange);
    }

    //
    // MIXIN(S)
    //

    public interface Mixin<T extends Comparable<? super T>> {

        /**
         * A nested interface can reach the container's private methods, so implementers only
         * supply getValuesMaskContainer.
         */
        default boolean hasSingleValues() {
            return getValuesMaskContainer().hasSingleValues();
        }

        default boolean hasValuesRanges() {
            return getValuesMaskContainer().hasValuesRanges();
        }

        ValuesMaskContainer<T> getValuesMaskContainer();

    }

}
