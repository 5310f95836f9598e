/*
 * Represents a mask that matches exactly one non-null value. It answers inclusion and overlap by
 * asking the other mask whether it contains that value. BigDecimal values are compared by numeric
 * value rather than scale, and hashCode strips trailing zeros so that, for example, 1.0 and 1.00
 * produce the same hash. with maps the value through a converter into a new instance and leaves
 * this one unchanged.
 */
package de.dordarix.appl.domain.mask;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.util.Exceptions;

import java.math.BigDecimal;
import java.util.Objects;

public class SingleValue<T extends Comparable<? super T>>
		implements ValuesMask<T> {

	///////////////////////////////////////////////////////////////////////////
	// Attributes:
	///////////////////////////////////////////////////////////////////////////

	private final T value;

	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////

	public SingleValue(T value) {
		// A null value is rejected here, so every later method can dereference the value without a
		// check.
		this.value = Objects.requireNonNull(value);
	}

	@Override
	public boolean isSingle() {
		return true;
	}

	public T getValue() {
		return value;
	}

	public T getFrontier() {
		return this.value;
	}

	@Override
	public boolean contains(T value) {
		// The type test is on the argument. Comparing with compareTo makes 2.50 match 2.5, which
		// equals would reject because the scales differ.
		if(value instanceof BigDecimal)
			return ((BigDecimal)this.value).compareTo(((BigDecimal)value)) == (0);
		else
			return this.value.equals(value);
	}

	@Override
	public boolean isIncludedBy(ValuesMask<T> values) {
		return values.contains(this.value);
	}

	@Override
	public boolean isOverlappedWith(ValuesMask<T> values) {
		// For a single value, overlap and inclusion are the same question: the value either lies
		// in the other mask or it does not.
		return values.contains(this.value);
	}

	@Override
	public <R> R accept(Visitor<T, R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public SingleValue<T> with(Converter<T, T> converter) {
		return new SingleValue<>(
				Exceptions.uncheck(() ->
				converter.convert(value)
				));
	}

	@Override
	public int hashCode() {
		if(value instanceof BigDecimal)
			return Objects.hash(getClass(),
					((BigDecimal)value).stripTrailingZeros());
		return Objects.hash(getClass(), this.value);
	}

	@Override
	public boolean equals(Object object) {
		if(Objects.isNull(object))
			return false;
		if(!Objects.equals(getClass(), object.getClass()))
			return false;
		SingleValue<?> other = (SingleValue<?>)object;
		if(value instanceof BigDecimal)
			return ((BigDecimal)value).compareTo(
					((BigDecimal)other.value)) == 0;
		else
			return Objects.equals(value, other.value);
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{value=%s}",
				getClass().getSimpleName(),
				System.identityHashCode(this),
				this.hashCode(),
				this.value);
	}
}
