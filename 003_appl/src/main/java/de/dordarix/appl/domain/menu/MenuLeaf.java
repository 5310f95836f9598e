/*
 * A menu node that carries one non-null entity and ends the tree walk, reporting its own condition
 * and, when allowed, its entity.
 */
package de.dordarix.appl.domain.menu;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Predicate;

public class MenuLeaf<P, T>
	extends MenuNode<P, T> {

	///////////////////////////////////////////////////////////////////////////
	// Attributes:
	///////////////////////////////////////////////////////////////////////////
	
	private final T entity;

	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////
	
	public MenuLeaf(T entity) {
		this(entity, null);
	}
	
	public MenuLeaf(T entity, Condition<P> condition) {
		super(condition);
		this.entity = Objects.requireNonNull(entity);
	}

	public T getEntity() {
		return entity;
	}
	
	@Override
	public Collection<Condition<P>> collectConditions() {
		// Yields an empty list when there is no condition, otherwise a one-element list.
		return getCondition().stream().toList();
	}

	@Override
	public Collection<T> collectLeafs(
			Predicate<? super T> predicate,
			boolean isCheckCondition) {
		// The condition is tested first, so when checking is on, the predicate is never called for
		// a leaf whose condition is false.
		if(isCheckCondition && !isTrue())
			return Collections.emptyList();
		if(!predicate.test(getEntity()))
			return Collections.emptyList();
		return Collections.singletonList(getEntity());
	}

	@Override
	public <R> R accept(Visitor<P, T, R> visitor) {
		return visitor.visit(this); 
	}
}
