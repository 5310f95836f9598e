/*
 * Represents a closed interval of comparable values whose bounds are ordered at construction, so
 * from never exceeds to, whatever order the arguments come in. Containment is inclusive at both
 * ends. Inclusion and overlap are decided by asking the other mask about this range's bounds.
 * BigDecimal bounds use the same numeric-value equality and zero-stripped hashing as single
 * values. with converts both bounds into a new range, which reorders them again if the converter
 * reverses their order.
 */
package de.dordarix.appl.domain.mask;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.util.Exceptions;

import java.math.BigDecimal;
import java.util.Objects;

public class ValuesRange<T extends Comparable<? super T>>
		implements ValuesMask<T> {

	///////////////////////////////////////////////////////////////////////////
	// Attributes:
	///////////////////////////////////////////////////////////////////////////

	private final T from;
	private final T to;

	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////

	public ValuesRange(T value1, T value2) {
		// Equal arguments fall to the else branches, so both fields take value2. For the arguments
		// (5, 3), from becomes 3 and to becomes 5.
		this.from = value1.compareTo(value2) < 0 ? value1 : value2;
		this.to = value1.compareTo(value2) < 0 ? value2 : value1;
	}

	@Override
	public boolean isSingle() {
		return false;
	}

	public T getFrom() {
		return this.from;
	}

	public T getTo() {
		return this.to;
	}

	public T getFrontier() {
		return this.from;
	}

	@Override
	public boolean contains(T value) {
		// Both ends count: with from 3 and to 5, the values 3, 4 and 5 are all contained.
		return value.compareTo(this.from) >= 0
				&& value.compareTo(this.to) <= 0;
	}

	@Override
	public boolean isIncludedBy(ValuesMask<T> masks) {
		return masks.contains(this.from)
				&& masks.contains(this.to);
	}

	@Override
	public boolean isOverlappedWith(ValuesMask<T> masks) {
		// Overlap holds in three cases: the other mask lies wholly inside this range, or it
		// contains either bound. For a single value 4 against the range 3..5, the first test
		// holds.
		return masks.isIncludedBy(this)
				|| masks.contains(this.from)
				|| masks.contains(this.to);
	}

	@Override
	public <R> R accept(Visitor<T, R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public ValuesRange<T> with(Converter<T, T> converter) {
		return new ValuesRange<>(
				Exceptions.uncheck(() ->
				converter.convert(this.from)),
				Exceptions.uncheck(() ->
				converter.convert(this.to)));
	}

	@Override
	public int hashCode() {
		if(from instanceof BigDecimal)
			return Objects.hash(getClass(),
					((BigDecimal)from).stripTrailingZeros(),
					((BigDecimal)to).stripTrailingZeros());
		return Objects.hash(getClass(), this.from, this.to);
	}

	@Override
	public boolean equals(Object object) {
		if(Objects.isNull(object))
			return false;
		if(!Objects.equals(getClass(), object.getClass()))
			return false;
		ValuesRange<?> other = (ValuesRange<?>)object;
		if(from instanceof BigDecimal)
			return ((BigDecimal)from).compareTo(
					((BigDecimal)other.from)) == 0
					&&((BigDecimal)to).compareTo(
							((BigDecimal)other.to)) == 0;
		else
			return Objects.equals(from, other.from)
					&& Objects.equals(to, other.to);
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{from=%s,to=%s}",
				getClass().getSimpleName(),
				System.identityHashCode(this),
				this.hashCode(),
				from,
				to);
	}
}
