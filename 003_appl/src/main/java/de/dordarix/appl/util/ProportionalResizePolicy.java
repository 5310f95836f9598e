package de.dordarix.appl.util;

import java.util.List;

import javafx.scene.control.ConstrainedColumnResizeBase;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

/**
 * Resize policy for tree tables. It keeps column proportions when the table resizes and keeps the
 * user's widths after a column drag.
 */
public final class ProportionalResizePolicy extends ConstrainedColumnResizeBase implements Callback<TreeTableView.ResizeFeatures, Boolean> {

    @Override
    public Boolean call(final TreeTableView.ResizeFeatures resizeFeatures) {
        final TreeTableView<?> treeTableView = resizeFeatures.getTable();
        final List<? extends TreeTableColumn<?, ?>> visibleLeafColumns = treeTableView.getVisibleLeafColumns();

        // a single column is being resized: delegate to the flex-last-column policy
        // and remember the resulting widths as the new preferred widths.
        if (resizeFeatures.getColumn() != null) {
            final boolean result = TreeTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN.call(resizeFeatures);
            visibleLeafColumns.forEach(col -> col.setPrefWidth(col.getWidth()));
            return result;
        }

        // the table itself was resized: scale all visible columns proportionally
        // to their preferred widths so that they fill the available content width.
        final double tableWidth = resizeFeatures.getContentWidth();

        // With no content width (e.g. before the first layout) nothing is resized.
        if (tableWidth <= 0.0) {
            return false;
        }

        final double total = visibleLeafColumns.stream().mapToDouble(TableColumnBase::getPrefWidth).sum();
        final double scaleBy = tableWidth / total;
        double start = 0.0;
        for (final TreeTableColumn<?, ?> column : visibleLeafColumns) {
            // Snapping cumulative positions instead of each width keeps rounding from adding up.
            // At scale 1, three thirds of 100 end at 33.3, 66.7 and 100, snap to 33, 67 and 100,
            // and give widths 33, 34 and 33, which sum to 100.
            final double end = start + (column.getPrefWidth() * scaleBy); // end position of the scaled column
            resizeFeatures.setColumnWidth(column, treeTableView.snapPositionX(end)
                    - treeTableView.snapPositionX(start));
            start = end;
        }
        return false;
    }

}
