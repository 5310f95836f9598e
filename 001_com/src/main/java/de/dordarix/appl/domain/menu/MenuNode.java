/*
 * Base of the menu tree, holding an optional title and the parent link that MenuContainer.addChild
 * sets. The condition is absent by default and is supplied by MenuContainer; isTrue and the
 * payload and binding helpers all read it through getCondition. Visitor defines one visit for
 * leaves plus a pre and a post hook for containers. Its two factories build visitors that react
 * only to containers or only to leaves.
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

@SuppressWarnings("unused")
public abstract class MenuNode<P, T> {

	public static <P, T> Predicate<MenuNode<P,T>> predicate() {
		return MenuNode::isTrue;
	}

	public static <U, P, T> Predicate<U> predicate(Function<U, ? extends MenuNode<P, T>> function) {
		return u -> function.apply(u).isTrue();
	}

	public interface Condition<P> {
		P getPayload();
		boolean test();
		BooleanBinding createBooleanBinding();
	}

	private String title;
	private MenuContainer<P, T> parent = null;

	public void setTitle(String title) {
		this.title = Objects.requireNonNull(title);
	}

	public Optional<String> getTitle() {
		return Optional.ofNullable(title);
	}

	protected void setParent(MenuContainer<P, T> parent) {
		this.parent = Objects.requireNonNull(parent);
	}

	public Optional<MenuContainer<P, T>> getParent() {
		return Optional.ofNullable(parent);
	}


	public boolean isTrue() {
		return getCondition().isEmpty() || getCondition().get().test();
	}

	public boolean hasCondition() {
		return getCondition().isPresent();
	}

	public Optional<P> getConditionPayload() {
		return getCondition().map(Condition::getPayload);
	}

	public Optional<BooleanBinding> createConditionBinding() {
		return getCondition().map(Condition::createBooleanBinding);
	}

	@SuppressWarnings("WeakerAccess")
	public Optional<Condition<P>> getCondition() {
		return Optional.empty();
	}

	public abstract Collection<Condition<P>> collectConditions();
	public Collection<T> collectLeafs(Predicate<? super T> filter) {
		// The one-argument form always filters on activity, so subtrees under a false container
		// condition are left out.
		return collectLeafs(filter, true);
	}
	public abstract Collection<T> collectLeafs(Predicate<? super T> filter, boolean active);


	public abstract <R> R accept(Visitor<P, T, R> visitor);

	public interface Visitor<P, T, R> {
		/**
		 * Leaves yield defaultValue, and postVisit returns the preVisit result without reading the
		 * child iterator. Through MenuContainer.accept, only the callback for the container accept
		 * was called on runs, and its children are never visited.
		 */
		static <P, T, R> Visitor<P, T, R> from(Callback<MenuContainer<P,T>,R> preVisit, R defaultValue) {
			return new Visitor<P, T, R>() {
				@Override
				public R visit(MenuLeaf<P, T> leaf) {
					return defaultValue;
				}

				@Override
				public R preVisit(MenuContainer<P, T> container) {
					return preVisit.call(container);
				}

				@Override
				public R postVisit(MenuContainer<P, T> container, R result, Iterator<R> childNodeResultIterator) {
					return result;
				}
			};
		}
		/**
		 * Containers yield defaultValue and ignore their children, so the leaf callback runs only
		 * when accept is called on a leaf directly.
		 */
		static <P, T, R> Visitor<P, T, R> from(R defaultValue, Callback<MenuLeaf<P, T>, R> leaf) {
			return new Visitor<P, T, R>() {
				@Override
				public R visit(MenuLeaf<P, T> menuLeaf) {
					return leaf.call(menuLeaf);
				}

				@Override
				public R preVisit(MenuContainer<P, T> container) {
					return defaultValue;
				}

				@Override
				public R postVisit(MenuContainer<P, T> container, R result, Iterator<R> childNodeResultIterator) {
					return result;
				}
			};
		}

		R visit(MenuLeaf<P, T> leaf);


		R preVisit(MenuContainer<P, T> container);
		/**
		 * result is what preVisit returned for the same container, and the iterator yields one
		 * result per child, in order.
		 */
		R postVisit(MenuContainer<P, T> container, R result, Iterator<R> childNodeResultIterator);
	}
}
