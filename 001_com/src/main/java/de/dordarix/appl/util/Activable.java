/*
 * Boolean active state exposed as a JavaFX property, with convenience getters that read it
 * directly or negated.
 */
package de.dordarix.appl.util;

import javafx.beans.property.BooleanProperty;

public interface Activable {

	default boolean isActive() {
		return this.isActiveProperty().get();
	}

	default boolean isNotActive() {
		return !this.isActiveProperty().get();
	}

	BooleanProperty isActiveProperty();

}
