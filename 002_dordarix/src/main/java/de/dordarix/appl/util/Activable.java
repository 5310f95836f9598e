package de.dordarix.appl.util;

import javafx.beans.property.BooleanProperty;

public interface Activable {
    /**
     * (De)Aktiviert die Komponente.
     */
    public BooleanProperty isActiveProperty();

    /**
     * Gibt zurück, ob die Komponente aktiviert ist.
     */
    public default boolean isActive() {
        // Reads the current value only; no listener is registered on the property.
        return this.isActiveProperty().get();
    }
}
