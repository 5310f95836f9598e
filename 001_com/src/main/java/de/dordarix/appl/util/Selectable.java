/*
 * Boolean selection state exposed as a JavaFX property, with a convenience getter.
 */
package de.dordarix.appl.util;

import javafx.beans.property.BooleanProperty;

public interface Selectable {

	default boolean isSelected() {
		return this.isSelectedProperty().get();
	}

	BooleanProperty isSelectedProperty();

}
