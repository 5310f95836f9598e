/*
 * Starts the program with the system property custom set to cdsutool and the German locale
 * setting. It then checks on the JavaFX thread that the connect button shows the German bundle
 * text, that the datasheet item is visible while the datasheet menu and the show-errors item are
 * hidden, and that update checks are off.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CdsutoolVariantTest {

    @Test
    void startUpInTheCdsutoolVariantInGerman() throws Exception {
        // The property must be set before the start, and TestApplication starts the program only
        // once per JVM.
        System.setProperty("custom", "cdsutool");
        MainLayoutPanel panel = TestApplication.start("locale=de");

        assertEquals(ResourceBundle.getBundle("de/dordarix/appl/i18n/messages", Locale.GERMAN).getString("gui.button.connect"),
                fx(() -> panel.toggleButton.getText()));
        assertTrue(fx(() -> panel.datasheetItem.isVisible()));
        assertFalse(fx(() -> panel.datasheetMenu.isVisible() || panel.showErrorsItem.isVisible()));
        assertFalse(panel.isSettingsCheckUpdates());
    }
}
