/*
 * Holds an ordered list of child menu nodes and walks them with a visitor. The container is
 * pre-visited first, then each child is visited recursively, and the children's results are handed
 * lazily to postVisit along with the pre-visit result. A walk can be narrowed to the children
 * whose title is in a given list by using a filtered copy built by from. Two private visitors
 * gather every condition in the subtree, and the leaf entities that pass a predicate, optionally
 * skipping branches whose condition is false.
 */
package de.dordarix.appl.domain.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class MenuContainer<P, T>
	extends MenuNode<P, T>
	implements Iterable<MenuNode<P, T>> {
	
	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////
	
	public static <P, T> MenuContainer<P, T> from(
			MenuContainer<P, T> container,
			String... titles) {
		// With no titles, the original container itself is returned rather than a copy.
		if(titles.length == 0)
			return container;
		MenuContainer<P, T> result = new MenuContainer<>(
				container.getCondition().orElse(null));
		// Untitled children are always kept, and titled ones only if their title is listed. The
		// children are added to the copy's list directly, so their parent remains the original
		// container.
		container.children.stream().filter((l) -> {
			return l.getTitle().map((t) -> {
				return Arrays.asList(titles).contains(t);
			}).orElse(true);
		}).forEach(result.children::add);
		container.getTitle().ifPresent(result::setTitle);
		return result; 
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Attributes:
	///////////////////////////////////////////////////////////////////////////
	
	private final List<MenuNode<P, T>> children = new ArrayList<>();

	///////////////////////////////////////////////////////////////////////////
	// Methods:
	///////////////////////////////////////////////////////////////////////////
	
	public MenuContainer() {
		this(null);
	}
	
	public MenuContainer(Condition<P> condition) {
		super(condition);
	}
	
	public MenuContainer<P, T> addChildren(Iterator<? extends MenuNode<P, T>> children) {
		// Each child goes through addChild so that its parent is set to this container.
		children.forEachRemaining((c) -> addChild(c));
		return this;
	}
	
	public MenuContainer<P, T> addChild(MenuNode<P, T> child) {
		this.children.add(child);
		child.setParent(this);
		return this;
	}

	@Override
	public Iterator<MenuNode<P, T>> iterator() {
		return this.children.iterator();
	}
	
	@Override
	public Collection<Condition<P>> collectConditions() {
		return accept(new CollectConditionsVisitor<P, T>());
		
	}

	@Override
	public Collection<T> collectLeafs(
			Predicate<? super T> predicate,
			boolean isCheckCondition) {
		return accept(new CollectLeafsVisitor<P, T>(predicate, isCheckCondition));
	}

	@Override
	public <R> R accept(Visitor<P, T, R> visitor) {
		return accept(visitor, new String[] {});
	}
	
	public <R> R accept(Visitor<P, T, R> visitor, String... titles) {
		MenuContainer<P, T> source = from(this, titles);
		// preVisit runs before any child is visited, because the mapped stream is lazy and is
		// evaluated only as postVisit drains the iterator.
		return visitor.postVisit(
				source,
				visitor.preVisit(source),
				source.children.stream().map((c) -> {
					return c.accept(visitor);
				}).iterator());
	}
	
	private static class CollectConditionsVisitor<P, T>
		implements Visitor<P, T, Collection<Condition<P>>> {
		@Override
		public Collection<Condition<P>> visit(MenuLeaf<P, T> leaf) {
			return leaf.collectConditions();
		}
		@Override
		public Collection<Condition<P>> preVisit(MenuContainer<P, T> container) {
			return new ArrayList<>();
		}
		@Override
		public Collection<Condition<P>> postVisit(
				MenuContainer<P, T> container,
				Collection<Condition<P>> result,
				Iterator<Collection<Condition<P>>> children) {
			// The container's own condition is added before the conditions of its descendants.
			container.getCondition().ifPresent(result::add);
			children.forEachRemaining(result::addAll);
			return result;
		}
	}
	
	private static class CollectLeafsVisitor<P, T>
		implements Visitor<P, T, Collection<T>> {
		private final Predicate<? super T> predicate;
		private final boolean isCheckCondition;
		CollectLeafsVisitor(
				Predicate<? super T> predicate,
				boolean isCheckCondition) {
			this.predicate = Objects.requireNonNull(predicate);
			this.isCheckCondition = isCheckCondition;
		}
		@Override
		public Collection<T> visit(MenuLeaf<P, T> leaf) {
			return leaf.collectLeafs(this.predicate, this.isCheckCondition);
		}
		@Override
		public Collection<T> preVisit(MenuContainer<P, T> container) {
			return new ArrayList<>();
		}
		@Override
		public Collection<T> postVisit(
				MenuContainer<P, T> container,
				Collection<T> result,
				Iterator<Collection<T>> children) {
			// A false container drops its whole subtree; its children are never visited, because
			// the iterator is not consumed.
			if(this.isCheckCondition && !container.isTrue())
				return result;
			children.forEachRemaining(result::addAll);
			return result;
		}
	}
	
}
