/*
 * Leaf node holding one non-null entity. It dispatches visitors to visit(leaf), and its
 * collectLeafs returns just that entity when the filter accepts it, ignoring the active flag.
 */
package de.dordarix.appl.domain.menu;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Predicate;

public class MenuLeaf<P,T> extends MenuNode<P,T> {

	private final T entity;

	public MenuLeaf( T entity) {
		this.entity = Objects.requireNonNull(entity);
	}

	public T getEntity() {
		return entity;
	}

	@Override
	public Collection<Condition<P>> collectConditions() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<T> collectLeafs(Predicate<? super T> filter, boolean active) {
		if(!filter.test(getEntity())) return Collections.emptyList();

		return Collections.singletonList(getEntity());
	}

	@Override
	public <R> R accept(Visitor<P, T, R> visitor) {
		return visitor.visit(this);
	}
}
