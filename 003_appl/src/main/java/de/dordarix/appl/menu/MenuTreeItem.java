package de.dordarix.appl.menu;

import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuLeaf;
import de.dordarix.appl.domain.menu.MenuNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TreeItem;

/**
 * Tree item of a {@link MenuNode}: shows those children whose condition is true and expands or collapses a whole level.
 *
 * @param <K> the condition payload
 * @param <V> the leaf entity
 */
public class MenuTreeItem<K, V> extends TreeItem<MenuNode<K, V>> {

    /**
     * Builds the expanded tree of the menu.
     *
     * @param menu   the menu
     * @param titles the titles of the top level nodes to take; all if none
     * @return the root item
     */
    public static <K, V> MenuTreeItem<K, V> of(MenuContainer<K, V> menu, String... titles) {
        return menu.accept(new Builder<>(), titles);
    }

    /**
     * @param item an item of a menu tree
     * @return the item whose children are the level of the given item
     */
    public static <K, V> Optional<MenuTreeItem<K, V>> parentOf(TreeItem<MenuNode<K, V>> item) {
        return Optional.ofNullable((MenuTreeItem<K, V>) item.getParent());
    }

    private final ObservableList<TreeItem<MenuNode<K, V>>> items = FXCollections.observableArrayList();
    private final FilteredList<TreeItem<MenuNode<K, V>>> shownItems = items.filtered(MenuNode.predicate(TreeItem::getValue));
    // the conditions are bound weakly to their variables
    private final List<BooleanBinding> conditions = new ArrayList<>();

    private MenuTreeItem(MenuNode<K, V> node) {
        super(node);
    }

    /**
     * Expands all containers below this item.
     */
    public void expandAll() {
        setExpandedAll(true);
    }

    /**
     * Collapses all containers below this item.
     */
    public void collapseAll() {
        setExpandedAll(false);
    }

    private void setExpandedAll(boolean expanded) {
        for (TreeItem<MenuNode<K, V>> child : getChildren()) {
            if (child.isLeaf()) {
                continue;
            }
            child.setExpanded(expanded);
            ((MenuTreeItem<K, V>) child).setExpandedAll(expanded);
        }
    }

    private static class Builder<K, V> implements MenuNode.Visitor<K, V, MenuTreeItem<K, V>> {
        @Override
        public MenuTreeItem<K, V> visit(MenuLeaf<K, V> leaf) {
            return new MenuTreeItem<>(leaf);
        }

        @Override
        public MenuTreeItem<K, V> preVisit(MenuContainer<K, V> container) {
            return new MenuTreeItem<>(container);
        }

        @Override
        public MenuTreeItem<K, V> postVisit(
                MenuContainer<K, V> container,
                MenuTreeItem<K, V> item,
                Iterator<MenuTreeItem<K, V>> children) {

            children.forEachRemaining(child -> {
                item.items.add(child);
                child.getValue().createConditionBinding().ifPresent(condition -> {
                    item.conditions.add(condition);
                    // a new predicate filters again
                    condition.addListener((observable, oldValue, newValue) ->
                            item.shownItems.setPredicate(MenuNode.predicate(TreeItem::getValue)));
                });
            });
            Bindings.bindContent(item.getChildren(), item.shownItems);
            item.setExpanded(true);
            return item;
        }
    }
}
