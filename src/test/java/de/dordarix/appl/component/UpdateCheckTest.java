package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.TestWeb;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The About tab and the check for updates: silent at start, then from the Help menu against the web stand-in.
 */
class UpdateCheckTest {

    /**
     * @return the texts of the alerts shown; call on the JavaFX thread
     */
    static List<String> alerts(MainLayoutPanel panel) {
        // Call on the JavaFX thread.
        return panel.alertsBox.lookupAll(".label").stream().map(label -> ((Label) label).getText()).toList();
    }

    static void clickAlertLink(MainLayoutPanel panel, String text) {
        fx(() -> panel.alertsBox.lookupAll(".hyperlink").stream().map(Hyperlink.class::cast)
                .filter(link -> link.getText().equals(text)).findFirst().orElseThrow().fire());
    }

    /**
     * Opened links are written to BROWSER_LOG, not shown in a browser.
     */
    static boolean opened(String text) throws Exception {
        return Files.exists(TestApplication.BROWSER_LOG) && Files.readString(TestApplication.BROWSER_LOG).contains(text);
    }

    @Test
    void aboutTabAndTheUpdateCheckAnswers() throws Exception {
        Path latest = Files.createTempFile("latest", ".txt");
        // Newer than the running 1.0.0, so the start check offers an update.
        Files.writeString(latest, "9.9.9\n");
        // try-with-resources stops the web server even when an assertion fails.
        try (TestWeb web = TestWeb.start("--latest-file", latest.toString())) {
            MainLayoutPanel panel = TestApplication.start("checkUpdates=true", "locale=en");
            ResourceBundle bundle = panel.getResources();

            // silent at start: a newer version is offered with its download link
            await(() -> alerts(panel).contains(String.format(bundle.getString("gui.update.new"), "9.9.9")));
            clickAlertLink(panel, bundle.getString("gui.update.visit"));
            await(() -> opened(bundle.getString("urls.downloads")));

            // About: version, notice file, archive homepage
            fx(() -> panel.onAbout(null));
            AboutPanel about = fx(() -> (AboutPanel) panel.tabPane.getSelectionModel().getSelectedItem().getContent().getUserData());
            assertEquals("1.0.0", fx(() -> about.versionLabel.getText()));
            assertTrue(fx(() -> about.noticeArea.isVisible() && about.noticeArea.getText().contains("third-party")));
            fx(() -> about.ioddFinderHyperlink.fire());
            await(() -> opened("http://localhost:8765/"));

            // Help > Check for updates: the latest version, then an unreachable server
            Files.writeString(latest, "1.0.0\n");
            fx(() -> panel.checkForUpdateItem.fire());
            await(() -> alerts(panel).contains(bundle.getString("gui.update.latest")));
            web.close();
            // Waits until the item can be fired again before the second check.
            await(() -> !panel.checkForUpdateItem.isDisable());
            fx(() -> panel.checkForUpdateItem.fire());
            await(() -> alerts(panel).stream().anyMatch(text -> text.contains(bundle.getString("gui.update.failed"))));
        }
    }
}
