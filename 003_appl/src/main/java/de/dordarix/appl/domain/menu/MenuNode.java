/*
 * Base of a menu tree whose nodes carry an optional title, an optional parent link and an optional
 * condition; a condition offers a payload, a boolean test and a JavaFX boolean binding. A node
 * without a condition counts as true. Subclasses supply condition collection, leaf collection and
 * visitor dispatch. The Visitor interface lets a walk compute one result per leaf and combine each
 * container's pre-visit value with its children's results.
 */
package de.dordarix.appl.domain.menu;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanBinding;
import javafx.util.Callback;

public abstract class MenuNode<P, T> {

	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////

	public static <P, T> Predicate<MenuNode<P, T>> predicate() {
		// Returns isTrue as a predicate over nodes; the overload below first maps an arbitrary
		// object to its node.
		return MenuNode::isTrue;
	}

	public static <U, P, T> Predicate<U> predicate(
			Function<U, ? extends MenuNode<P, T>> function) {
		return o -> function.apply(o).isTrue();
	}

	///////////////////////////////////////////////////////////////////////////
	// Attributes:
	///////////////////////////////////////////////////////////////////////////

	private final Condition<P> condition;
	
	private String title;
	
	/**
	 * Set only through setParent, which addChild calls; a node never added to a container keeps
	 * null here.
	 */
	private MenuContainer<P, T> parent = null;

	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////

	protected MenuNode(Condition<P> condition) { 
		this.condition = condition;
	}
	
	public void setTitle(String title) {
		this.title = Objects.requireNonNull(title);
	}

	public Optional<String> getTitle() {
		return Optional.ofNullable(this.title);
	}
	
	protected void setParent(MenuContainer<P, T> parent) {
		this.parent = Objects.requireNonNull(parent);
	}
	
	public Optional<MenuContainer<P, T>> getParent() {
		return Optional.ofNullable(this.parent);
	}
	
	public boolean isTrue() {
		// A missing condition makes the node true; otherwise the condition's test decides, and it
		// is evaluated again on each call.
		return getCondition().isEmpty()
				|| getCondition().get().test();
	}

	public boolean hasCondition() {
		return getCondition().isPresent();
	}

	public Optional<P> getConditionPayload(){
		return getCondition().map(Condition::getPayload);
	}
	
	public Optional<BooleanBinding> createConditionBinding() {
		return getCondition().map(Condition::createBooleanBinding);
	}

	public Optional<Condition<P>> getCondition() {
		return Optional.ofNullable(this.condition);
	}

	public abstract Collection<Condition<P>> collectConditions();

	public Collection<T> collectLeafs(Predicate<? super T> predicate) {
		// Checking conditions is the default, so false containers and leaves are left out.
		return collectLeafs(predicate, true);
	}

	public abstract Collection<T> collectLeafs(
			Predicate<? super T> predicate,
			boolean isCheckCondition);

	public abstract <R> R accept(Visitor<P, T, R> visitor);

	///////////////////////////////////////////////////////////////////////////
	// Classes:
	///////////////////////////////////////////////////////////////////////////

	public static interface Condition<P> {
		P getPayload();
		boolean test();
		BooleanBinding createBooleanBinding();
	}

	public static interface Visitor<P, T, R> {

		/**
		 * Visitors built here return the callback's value from preVisit and ignore the children in
		 * postVisit, so MenuContainer.accept never visits the leaves under a container. def is
		 * returned only when accept is called on a leaf directly.
		 */
		static <P, T, R> Visitor<P, T, R> from(
				Callback<MenuContainer<P, T>, R> callback,
				R def) {
			return new Visitor<P, T, R>() {
				@Override
				public R visit(MenuLeaf<P, T> leaf) {
					return def;
				}
				@Override
				public R preVisit(MenuContainer<P, T> container) {
					return callback.call(container);
				}
				@Override
				public R postVisit(
						MenuContainer<P, T> container,
						R result,
						Iterator<R> children) {
					return result;
				}
			};
		}

		/**
		 * Here a container yields def without visiting its children, so the leaf callback runs
		 * only when accept is called on a leaf itself.
		 */
		static <P, T, R> Visitor<P, T, R> from(
				R def,
				Callback<MenuLeaf<P, T>, R> callback) {
			return new Visitor<P, T, R>() {
				@Override
				public R visit(MenuLeaf<P, T> leaf) {
					return callback.call(leaf);
				}
				@Override
				public R preVisit(MenuContainer<P, T> container) {
					return def;
				}
				@Override
				public R postVisit(
						MenuContainer<P, T> container,
						R result,
						Iterator<R> children) {
					return result;
				}
			};
		}

		R visit(MenuLeaf<P, T> leaf);

		R preVisit(MenuContainer<P, T> container);

		R postVisit(
				MenuContainer<P, T> container,
				R result,
				Iterator<R> children);
	}
}
