package de.dordarix.appl.mixin;

import java.util.Objects;

import javafx.scene.Parent;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * Defines operations on the application window.
 */
public interface WindowMixin {

    /**
     * Gives a new root of the stage the size of the scene it replaces, so that the window keeps its size.
     *
     * @param stage the stage
     * @param root the new root
     * @return the root
     */
    static Parent preserveWindowSize(Stage stage, Parent root) {
        if (Objects.nonNull(stage.getScene()) && root instanceof Region region) {
            region.setPrefSize(stage.getScene().getWidth(), stage.getScene().getHeight());
        }
        return root;
    }
}
