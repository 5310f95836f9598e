/*
 * Builds a menu tree in which each container has an optional condition and an ordered list of
 * children, and walks that tree with a MenuNode.Visitor. accept calls preVisit on the container
 * and then hands postVisit a lazy iterator that runs accept on each child only when postVisit
 * pulls that child's result. Both collect operations are visitors: one gathers conditions
 * parent-first, and the other gathers leaf entities while skipping subtrees whose container
 * condition is false.
 */
package de.dordarix.appl.domain.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class MenuContainer<P, T> extends MenuNode<P, T> implements Iterable<MenuNode<P, T>> {

	/**
	 * With no titles this returns the container itself. Otherwise it returns a new container with
	 * the same condition and title, holding the titled children named in titles plus every
	 * untitled child, in their original order. Example: children titled A and B plus one untitled
	 * child, with titles {A}, give A and the untitled child. addChild sets the parent, so each
	 * kept child's parent becomes the new container.
	 */
	public static <P, T> MenuContainer<P, T> from(MenuContainer<P, T> menuContainer, String... titles) {
		if (0 == titles.length) {
			return menuContainer;
		}

		final MenuContainer<P, T> result = new MenuContainer<>(menuContainer.condition);

		// children without a title are always kept
		result.addChildren(menuContainer.children.stream()
				.filter(menuNode -> menuNode.getTitle()
						.map(title -> Arrays.asList(titles).contains(title))
						.orElse(true))
				.iterator());

		menuContainer.getTitle().ifPresent(result::setTitle);

		return result;
	}


	private final MenuNode.Condition<P> condition;
	private final List<MenuNode<P, T>> children = new ArrayList<>();

	public MenuContainer() {
		this(null);
	}

	public MenuContainer(MenuNode.Condition<P> condition) {
		this.condition = condition;
	}

	@Override
	public Optional<MenuNode.Condition<P>> getCondition() {
		return Optional.ofNullable(condition);
	}

	public MenuContainer<P, T> addChildren(Iterator<? extends MenuNode<P, T>> nodeIterator) {
		nodeIterator.forEachRemaining(this::addChild);

		return this;
	}

	public MenuContainer<P, T> addChild(MenuNode<P, T> node) {
		this.children.add(node);
		node.setParent(this);

		return this;
	}

	@Override
	public Iterator<MenuNode<P, T>> iterator() {
		return children.iterator();
	}

	@Override
	public Collection<Condition<P>> collectConditions() {
		return accept(new CollectConditionsVisitor<>());
	}

	@Override
	public Collection<T> collectLeafs(Predicate<? super T> filter, boolean active) {
		return accept(new CollectLeafsVisitor<>(filter, active));
	}


	@Override
	public <R> R accept(Visitor<P, T, R> visitor) {
		return accept(visitor, new String[0]);
	}

	@SuppressWarnings("SameParameterValue")
	public <R> R accept(Visitor<P, T, R> visitor, String... titles) {
		// Titles narrow only this container's direct children, since each child is visited with
		// the one-argument accept.
		final MenuContainer<P, T> container = MenuContainer.from(this, titles);

		return visitor.postVisit(container,
				visitor.preVisit(container),
				container.children.stream()
						.map(node -> node.accept(visitor))
						.iterator());
	}

	/**
	 * Leaves add nothing. Each container adds its own condition, then its children's lists, to the
	 * list made in preVisit, so a parent's condition comes before its descendants' conditions.
	 */
	private static class CollectConditionsVisitor<P, T> implements Visitor<P, T, Collection<Condition<P>>> {
		@Override
		public Collection<Condition<P>> visit(MenuLeaf<P, T> leaf) {
			return Collections.emptyList();
		}

		@Override
		public Collection<Condition<P>> preVisit(MenuContainer<P, T> container) {
			return new ArrayList<>();
		}

		@Override
		public Collection<Condition<P>> postVisit(MenuContainer<P, T> container, Collection<Condition<P>> result, Iterator<Collection<Condition<P>>> childNodeResultIterator) {
			container.getCondition().ifPresent(result::add);

			childNodeResultIterator.forEachRemaining(result::addAll);

			return result;
		}
	}

	private static class CollectLeafsVisitor<P, T> implements Visitor<P, T, Collection<T>> {
		private final Predicate<? super T> predicate;
		private final boolean activeFilter;

		CollectLeafsVisitor(Predicate<? super T> predicate, boolean activeFilter) {
			this.predicate = Objects.requireNonNull(predicate);
			this.activeFilter = activeFilter;
		}

		@Override
		public Collection<T> visit(MenuLeaf<P, T> leaf) {
			return leaf.collectLeafs(predicate, activeFilter);
		}

		@Override
		public Collection<T> preVisit(MenuContainer<P, T> container) {
			return new ArrayList<>();
		}

		@Override
		public Collection<T> postVisit(MenuContainer<P, T> container, Collection<T> result, Iterator<Collection<T>> childNodeResultIterator) {
			// A container whose condition fails returns its empty preVisit list without draining
			// the iterator, so no descendant is visited or collected. A container without a
			// condition always passes.
			if (activeFilter && !container.isTrue()) {
				return result;
			}

			childNodeResultIterator.forEachRemaining(result::addAll);

			return result;
		}
	}
}
