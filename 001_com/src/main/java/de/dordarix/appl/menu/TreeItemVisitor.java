/*
 * Turns a menu node tree into JavaFX TreeItems through a visitor: each leaf and container is
 * wrapped, and postVisit attaches the built children to their container. If any child has a
 * condition, the container's private children list is swapped by reflection for a FilteredList.
 * Its predicate is rebuilt whenever one of the conditions changes, so children appear and
 * disappear live.
 */
package de.dordarix.appl.menu;

import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuLeaf;
import de.dordarix.appl.domain.menu.MenuNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TreeItem;

public class TreeItemVisitor<K, V> implements MenuNode.Visitor<K, V, TreeItem<MenuNode<K, V>>> {
    @Override
    public TreeItem<MenuNode<K, V>> visit(final MenuLeaf<K, V> node) {
        return new TreeItem<>(node);
    }

    @Override
    public TreeItem<MenuNode<K, V>> preVisit(MenuContainer<K, V> node) {
        return new TreeItem<>(node);
    }

    @Override
    @SuppressWarnings("unchecked")
    public TreeItem<MenuNode<K, V>> postVisit(
            final MenuContainer<K, V> node,
            final TreeItem<MenuNode<K, V>> container,
            final Iterator<TreeItem<MenuNode<K, V>>> items) {

        List<ObservableValue<Boolean>> conds = new ArrayList<>();
        List<TreeItem<MenuNode<K, V>>> children = new ArrayList<>();
        while (items.hasNext()) {
            TreeItem<MenuNode<K, V>> item = items.next();
            children.add(item);

            // A child without a condition is still added, but adds no observable to watch.
            if (!item.getValue().hasCondition()) {
                continue;
            }

            conds.add(item.getValue().createConditionBinding().get());
        }

        // With no conditions, the children go straight into the ordinary children list, with no
        // filtering.
        if (conds.isEmpty()) {
            container.getChildren().addAll(children);
            container.setExpanded(true);
            return container;
        }

        // Starts by accepting everything, until the binding below takes over the predicate.
        FilteredList<TreeItem<MenuNode<K, V>>> filteredChildren =
                FXCollections.<TreeItem<MenuNode<K, V>>>observableArrayList().filtered(val -> true);
        // The binding depends on every condition, so any change yields a fresh predicate and the
        // list filters again.
        filteredChildren.predicateProperty().bind(
                Bindings.createObjectBinding(
                        () -> MenuNode.predicate(TreeItem::getValue),
                        conds.toArray(new Observable[0])));

        for (ObservableValue<Boolean> condition : conds) {
            // The binding's function never reads the conditions, so without a change listener a
            // condition would stay invalid after its first change and stop notifying. The listener
            // makes each condition recompute and keep firing.
            condition.addListener((obs, old, val) -> {});
        }

        // Replace the private children list of the TreeItem with the filtered list via reflection
        try {
            // If a field is not found or cannot be accessed, the exception is swallowed and the
            // container keeps its own, still empty, children list.
            Field field = TreeItem.class.getDeclaredField("children");
            Field listenerField = TreeItem.class.getDeclaredField("childrenListener");

            field.setAccessible(true);
            field.set(container, filteredChildren);

            listenerField.setAccessible(true);
            // TreeItem's own children listener is attached so that parent links and tree events
            // follow the filtered list's changes.
            filteredChildren.addListener((ListChangeListener<TreeItem<MenuNode<K, V>>>) listenerField.get(container));
        } catch (ReflectiveOperationException ignored) {
        }

        ((ObservableList<TreeItem<MenuNode<K, V>>>) filteredChildren.getSource()).addAll(children);
        // Expanded in both branches, so a container is always shown open.
        container.setExpanded(true);
        return container;
    }
}
