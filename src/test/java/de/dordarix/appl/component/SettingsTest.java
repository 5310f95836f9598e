/*
 * Starts the program with the sample folder as its only IODD directory and makes changes in the
 * Settings tab. The test waits until each change reaches `settings.properties`, then loads a copy
 * of that file into a new `Settings`, which must equal the running one. It then checks that
 * credentials leave the file once "remember password" is off and that an empty host clears the
 * proxy. Picking the second language builds a new main panel with German texts and writes
 * `locale=de`.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.settings.Settings;
import de.dordarix.appl.settings.prop.PropertiesSettings;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Each change of the Settings tab is applied and written to the settings file, which the next start reads back;
 * a new language rebuilds the window.
 */
class SettingsTest {

    static final Path FILE = TestApplication.HOME.resolve(".iqpdct/settings.properties");

    /**
     * Reads the file anew on every call, so each poll of `await` sees the latest write.
     */
    static Properties written() throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void changesAreWrittenAndReadBackAndTheLanguageRebuildsTheWindow() throws Exception {
        Path folder = TestApplication.SAMPLES;
        MainLayoutPanel panel = TestApplication.start("checkUpdates=false", "locale=en", "ioddDirectory.0=" + folder);
        // Opens the Settings tab and selects it; the next line takes the tab from the selection.
        fx(() -> panel.onSettings(null));
        SettingsPanel tab = fx(() -> (SettingsPanel) panel.tabPane.getSelectionModel().getSelectedItem().getContent().getUserData());
        assertEquals(folder, fx(() -> tab.ioddDirectoriesView.getItems().getFirst()));

        // All changes run in one `fx` call on the JavaFX thread. `onProxy` applies the typed proxy
        // fields.
        fx(() -> {
            tab.ioddFinderCheckBox.fire();
            tab.observerCheckBox.fire();
            tab.proxyHostField.setText("proxy.test");
            tab.proxyPortField.setText("3128");
            tab.proxyUserField.setText("alice");
            tab.proxyPasswordField.setText("secret");
            tab.rememberPasswordCheckBox.fire();
            tab.onProxy(null);
            tab.ioddDirectoriesView.getSelectionModel().select(0);
            tab.removeDirectoryButton.fire();
        });
        // The password and the removed directory are among the last effects, so the other keys are
        // read only after both have arrived.
        await(() -> "secret".equals(written().getProperty("proxyPassword")) && !written().containsKey("ioddDirectory.0"));
        Properties properties = written();
        assertEquals("false", properties.getProperty("useIoddFinder"));
        assertEquals("true", properties.getProperty("showObserverUserRole"));
        // Applying the proxy also sets the JVM's `https.proxyHost` and `https.proxyPort`.
        assertEquals("proxy.test:3128", System.getProperty("https.proxyHost") + ":" + System.getProperty("https.proxyPort"));

        // the next start reads the same settings
        Settings running = panel.getSettings();
        Settings read = new Settings();
        Path copy = Files.copy(FILE, FILE.resolveSibling("copy.properties"));
        PropertiesSettings.loadFromFile(copy, new Locale[] {Locale.ENGLISH, Locale.GERMAN}, read);
        // The timestamp is copied over so that `assertEquals` compares only the settings
        // themselves.
        read.setTimestamp(running.getTimestamp());
        assertEquals(running, read);

        // without "remember password" the credentials stay out of the file; an empty host clears the proxy
        fx(() -> tab.rememberPasswordCheckBox.fire());
        // Unchecking "remember password" removes both user and password from the file.
        await(() -> !written().containsKey("proxyPassword") && !written().containsKey("proxyUser"));
        fx(() -> {
            tab.proxyHostField.setText("");
            tab.onProxy(null);
        });
        await(() -> !written().containsKey("proxyHost"));
        assertNull(System.getProperty("http.proxyHost"));

        // German rebuilds the window
        fx(() -> tab.localeComboBox.setValue(tab.localeComboBox.getItems().get(1)));
        MainLayoutPanel rebuilt = fx(() -> (MainLayoutPanel) TestApplication.stage().getScene().getRoot().getUserData());
        // A new panel object, read from the scene root's user data, shows that the window was
        // rebuilt rather than relabelled.
        assertNotSame(panel, rebuilt);
        assertEquals(ResourceBundle.getBundle("de/dordarix/appl/i18n/messages", Locale.GERMAN).getString("gui.button.connect"),
                fx(() -> rebuilt.toggleButton.getText()));
        await(() -> "de".equals(written().getProperty("locale")));
    }
}
