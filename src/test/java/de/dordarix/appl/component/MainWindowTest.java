/*
 * Drives the main window of one program start shared by the whole class, started with update
 * checks off and English texts, and checks its title and connect button, its Help links, the error
 * log, the handling of an uncaught exception and the exit item. `panel` and `bundle` are set once
 * in `start` and read by every test. Links count as opened once their text shows up in
 * `TestApplication.BROWSER_LOG`. Expected texts come from the program's own resource bundle, so
 * the assertions follow the language setting.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;

import java.nio.file.Files;
import java.util.ResourceBundle;

import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Exit stops the program every test shares, so it is pinned last with `Integer.MAX_VALUE`, and the
 * start-up check is pinned first. JUnit gives unannotated methods a default order between the two,
 * so the other tests run in between.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

    static MainLayoutPanel panel;
    static ResourceBundle bundle;

    @BeforeAll
    static void start() throws Exception {
        panel = TestApplication.start("checkUpdates=false", "locale=en");
        // Taking the bundle from the panel resolves each key exactly as the window does.
        bundle = panel.getResources();
    }

    /**
     * Expects `panel.parent` to be a BorderPane whose top VBox holds the MenuBar as its first
     * child. Each submenu is replaced by its own items, one level deep, so a submenu itself is
     * never returned. Throws if no item matches; it reads the scene graph, so the callers run it
     * inside `fx`.
     */
    static MenuItem item(String menuKey, String itemKey) {
        MenuBar bar = (MenuBar) ((VBox) ((BorderPane) panel.parent).getTop()).getChildren().getFirst();
        return bar.getMenus().stream().filter(m -> m.getText().equals(bundle.getString(menuKey)))
                .flatMap(m -> m.getItems().stream().flatMap(i -> i instanceof Menu sub ? sub.getItems().stream() : java.util.stream.Stream.of(i)))
                .filter(i -> bundle.getString(itemKey).equals(i.getText())).findFirst().orElseThrow();
    }

    /**
     * False until the log file exists, so `await` can keep polling it before the first link is
     * opened.
     */
    static boolean opened(String text) throws Exception {
        return Files.exists(TestApplication.BROWSER_LOG) && Files.readString(TestApplication.BROWSER_LOG).contains(text);
    }

    @Test
    @Order(1)
    void startUpShowsTheMainWindow() {
        assertEquals(bundle.getString("gui.about.name"), fx(() -> TestApplication.stage().getTitle()));
        assertEquals(bundle.getString("gui.button.connect"), fx(() -> panel.toggleButton.getText()));
        assertTrue(fx(() -> panel.datasheetMenu.isVisible() && !panel.datasheetItem.isVisible()));
    }

    @Test
    void manualAndDatasheetLinksOpenTheBrowser() throws Exception {
        fx(() -> item("gui.menu.help", "gui.menu.help.documentation").fire());
        fx(() -> item("gui.menu.help", "gui.menu.help.datasheet.item2").fire());
        // Both items are fired before the wait, and either can reach the log first.
        await(() -> opened(bundle.getString("urls.manual")) && opened(bundle.getString("urls.datasheet.item2")));
    }

    @Test
    void showErrorsOpensTheErrorLog() throws Exception {
        fx(() -> panel.showErrorsItem.fire());
        await(() -> opened(TestApplication.HOME.resolve(".iqpdct/errors.log").toString()));
    }

    @Test
    void uncaughtExceptionShowsAnAlertAndLogsTheTrace() throws Exception {
        // An exception thrown on a plain thread goes to the default uncaught-exception handler.
        // The test expects an alert with the generic consistency text rather than the raw message,
        // and the message itself in the error log.
        new Thread(() -> {
            throw new IllegalStateException("unlocalized failure");
        }).start();
        await(() -> panel.alertsBox.getChildren().stream().anyMatch(node -> node.lookupAll(".label").stream()
                .anyMatch(label -> bundle.getString("gui.unknown.consistency").equals(((Label) label).getText()))));
        await(() -> Files.readString(TestApplication.HOME.resolve(".iqpdct/errors.log")).contains("unlocalized failure"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void exitClosesTheProgram() throws Exception {
        assertFalse(fx(() -> panel.exitItem.isDisable()));
        fx(() -> panel.exitItem.fire());
        // Checked without `await`, so the program must already be stopped when the `fx` call that
        // fires the item returns.
        assertTrue(TestApplication.isStopped());
    }
}
