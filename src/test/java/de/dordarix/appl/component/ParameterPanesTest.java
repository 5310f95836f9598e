/*
 * Tests the parameter panes of one device tab in one program start, with no connection. The sample
 * IODD is reopened through `lastOpenedIodd.0`, and the Observer and Specialist roles are shown.
 * Tests run in `@Order` and build on each other: test 1 sets `specialist`, test 2's simulated
 * values are what test 5 saves, and erasing in test 3 keeps the Setpoint field empty. The helpers
 * find controls only in rows the table has actually rendered. `rows` looks up row cells by title,
 * and `controls` takes the control object from each cell graphic's user data, so tests scroll or
 * await before they look.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.comm.zalradex.Event;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.util.Pair;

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
 * The parameter panes of a device tab offline: roles, simulated writes, system commands,
 * parameter sets and the events pane, in one program start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ParameterPanesTest {

    /**
     * Opened at start, and in test 5 given to "Load parameter set" to provoke the "not a parameter
     * set" alert.
     */
    static final Path IODD = TestApplication.SAMPLES.resolve("Dordarix-DX1000-20240115-IODD1.1.xml");

    static MainLayoutPanel panel;
    static DeviceEntityPanel device;
    /**
     * Null until test 1 expands the Specialist pane, so the later tests rely on the order.
     */
    static UserRoleMenuPane specialist;

    @BeforeAll
    static void start() throws Exception {
        panel = TestApplication.start("checkUpdates=false", "locale=en", "lastOpenedIodd.0=" + IODD,
                "showObserverUserRole=true", "showMaintenanceUserRole=false", "showSpecialistUserRole=true");
        // The tab appears only after the IODD has loaded, so this waits before `device` is read.
        await(() -> panel.tabPane.getTabs().size() == 1);
        device = fx(() -> (DeviceEntityPanel) panel.tabPane.getTabs().getFirst().getContent().getUserData());
    }

    static List<String> paneTitles() {
        return fx(() -> device.accordion.getPanes().stream().map(TitledPane::getText).toList());
    }

    /**
     * @return the control of the given type in the shown row of the given title, or null; call on the JavaFX thread
     */
    static <T> T control(TreeTableView<?> view, String title, Class<T> type) {
        // Returns null rather than throwing, so an `await` can poll until the row is rendered.
        return controls(view, title, type).findFirst().orElse(null);
    }

    static <T> Stream<T> controls(TreeTableView<?> view, String title, Class<T> type) {
        // Non-cell children and cells without a graphic are dropped. Only graphics whose user data
        // is an instance of `type` survive, so one call can pick out, for example, only the
        // `VariableButtonControl`s of a row.
        return rows(view, title).flatMap(row -> row.getChildrenUnmodifiable().stream())
                .map(node -> node instanceof TreeTableCell<?, ?> cell ? cell.getGraphic() : null).filter(Objects::nonNull)
                .map(Node::getUserData).filter(type::isInstance).map(type::cast);
    }

    static Stream<TreeTableRow<?>> rows(TreeTableView<?> view, String title) {
        // `lookupAll` sees only row cells the skin has created, that is rows in or near view.
        // Titles are compared as Optionals, so untitled nodes never match.
        return view.lookupAll(".tree-table-row-cell").stream().<TreeTableRow<?>>map(node -> (TreeTableRow<?>) node)
                .filter(row -> row.getItem() instanceof MenuNode<?, ?> item && item.getTitle().equals(Optional.of(title)));
    }

    /**
     * Joins every label text under the alerts box with newlines, so `contains` finds a text in any
     * alert.
     */
    static String alerts() {
        return panel.alertsBox.lookupAll(".label").stream().map(label -> ((Label) label).getText()).collect(Collectors.joining("\n"));
    }

    static VariableLocalControl local(String title) {
        return fx(() -> control(specialist.var1View, title, VariableLocalControl.class));
    }

    static String remote(String title) {
        // Unlike `control`, this dereferences the result, so the Setpoint or Offset row must
        // already be rendered or it throws.
        return fx(() -> control(specialist.var1View, title, VariableRemoteControl.class).valueLabel.getText());
    }

    @Test
    @Order(1)
    void rolePanesFollowTheSettingsAndExpandAndCollapse() throws Exception {
        assertEquals(List.of("BLOB transfer", "Firmware update", "Observer", "Specialist", "Last device events"), paneTitles());
        fx(() -> device.getSettings().setSelectedUserRole(DeviceEntity.UserRole.MAINTENANCE, true));
        fx(() -> device.getSettings().setSelectedUserRole(DeviceEntity.UserRole.OBSERVER, false));
        // Maintenance is added after Specialist, and Observer drops out; the Specialist pane moves
        // to index 2, which the next lines rely on.
        assertEquals(List.of("BLOB transfer", "Firmware update", "Specialist", "Maintenance", "Last device events"), paneTitles());

        var pane = fx(() -> device.accordion.getPanes().get(2));
        fx(() -> device.accordion.setExpandedPane(pane));
        specialist = fx(() -> (UserRoleMenuPane) pane.getUserData());
        // the pane grows while it expands, and its rows are made as they come into view
        await(() -> control(specialist.var1View, "Setpoint", VariableLocalControl.class) != null
                && rows(specialist.var1View, "Expert settings").findAny().isPresent());

        var expert = fx(() -> rows(specialist.var1View, "Expert settings").findFirst().orElseThrow());
        // The last context-menu item collapses the row and its next sibling, and the item at index
        // 2 expands both again, as the two assertions show.
        fx(() -> expert.getContextMenu().getItems().getLast().fire());
        assertFalse(fx(() -> expert.getTreeItem().isExpanded() || expert.getTreeItem().nextSibling().isExpanded()));
        fx(() -> expert.getContextMenu().getItems().get(2).fire());
        assertTrue(fx(() -> expert.getTreeItem().isExpanded() && expert.getTreeItem().nextSibling().isExpanded()));
    }

    @Test
    @Order(2)
    void simulatedWritesGoToTheRemoteColumn() throws Exception {
        // Offline, the remote column starts from the value shown as 100 and marked with "(?)".
        assertEquals("(?) 100", remote("Setpoint"));
        var setpoint = local("Setpoint");
        fx(() -> setpoint.comboBox.getEditor().setText("200"));
        assertEquals("Simulate", fx(() -> setpoint.writeButton.getText()));
        fx(() -> setpoint.writeButton.fire());
        assertEquals("(?) 200", remote("Setpoint"));
        // A successful write clears the editor, so only the remote column keeps 200.
        assertEquals("", fx(() -> setpoint.comboBox.getEditor().getText()));

        var offset = local("Offset");
        fx(() -> setpoint.comboBox.getEditor().setText("300"));
        fx(() -> offset.comboBox.getEditor().setText("-5"));
        assertEquals("Simulate all", fx(() -> offset.writeButton.getText()));
        fx(() -> offset.writeButton.fire());
        // With two edited rows the button turns into "Simulate all", and one press writes both:
        // Setpoint 300 and Offset -5.
        assertEquals(List.of("(?) 300", "(?) -5"), List.of(remote("Setpoint"), remote("Offset")));

        fx(() -> offset.comboBox.getEditor().setText("7"));
        fx(() -> offset.eraseItem.fire());
        // Erasing clears the editor without writing, so Offset stays at -5 remotely, the value
        // test 5 saves.
        assertEquals("", fx(() -> offset.comboBox.getEditor().getText()));
    }

    @Test
    @Order(3)
    void valueOutOfRangeIsRefused() {
        var setpoint = local("Setpoint");
        fx(() -> setpoint.comboBox.getEditor().setText("2000"));
        // 2000 lies above 0 .. 1000, so it is refused with grouped digits and the write button is
        // disabled.
        assertEquals("Value 2 000 is out of range (0 .. 1 000)", fx(() -> setpoint.errorLabel.getText()));
        assertTrue(fx(() -> setpoint.writeButton.isDisable()));
        // Clears the refused text so later tests find an empty Setpoint editor.
        fx(() -> setpoint.eraseItem.fire());
    }

    @Test
    @Order(4)
    void systemCommandButtonsAreShownAndDisabledOffline() throws Exception {
        // The System Command rows sit at the end of the tree and are made only once scrolled into
        // view.
        fx(() -> specialist.var1View.scrollTo(specialist.var1View.getExpandedItemCount() - 1));
        await(() -> controls(specialist.var1View, "System Command", VariableButtonControl.class).count() == 4);
        assertEquals(Set.of("Restore factory settings", "Application reset", "Device reset", "Store parameters in the master (data storage)"),
                fx(() -> controls(specialist.var1View, "System Command", VariableButtonControl.class).map(control -> control.button.getText()).collect(Collectors.toSet())));
        assertTrue(fx(() -> controls(specialist.var1View, "System Command", VariableButtonControl.class).allMatch(control -> control.button.isDisable())));
    }

    /**
     * Fires an item of the Profiles menu and types the file into its file chooser.
     */
    static void choose(int item, String title, Path file) throws Exception {
        // `runLater` returns at once, which leaves this thread free to drive the file dialog while
        // the menu item handles it.
        Platform.runLater(() -> panel.profilesItem.getItems().get(item).fire());
        // after its first "/" the dialog switches to a location field and loses a key typed meanwhile
        var xdotool = new ProcessBuilder("sh", "-c", "xdotool search --sync --onlyvisible --name \"$0\" windowfocus --sync key ctrl+a"
                + " && xdotool type / && sleep 0.5 && xdotool type \"${1#/}\" && xdotool key Return"
                + " && while xdotool search --onlyvisible --name \"$0\"; do sleep 0.1; done", title, file.toString()).inheritIO().start();
        // `$0` is the window title and `$1` the path without its leading slash, since the "/" is
        // typed on its own. The script ends only once no visible window has that title, so exit
        // code 0 means the dialog was filled in and closed.
        assertEquals(0, xdotool.waitFor());
    }

    @Test
    @Order(5)
    void parameterSetIsSavedAndLoadedIntoTheLocalValues() throws Exception {
        // Scrolls back so the Setpoint and Offset rows are rendered for the lookups below.
        fx(() -> specialist.var1View.scrollTo(0));
        var set = Files.createTempDirectory("sets").resolve("DX1000-PSET1.0.xml");
        choose(1, "Save parameter set", set);
        // The file can exist before its content is written, so this waits for a key inside it.
        await(() -> Files.exists(set) && Files.readString(set).contains("<key>V_Setpoint</key>"));
        var saved = Files.readString(set);
        assertTrue(saved.contains("<profile deviceId=\"4711\" vendorId=\"888\">"), saved);
        // The Offset value -5 simulated in test 2 is saved as 0xFF,0xFB, the same bytes as the -5
        // case in IoddRulesTest.
        assertTrue(saved.contains("<key>V_Offset</key>\n            <value>0xFF,0xFB</value>"), saved);

        var other = Files.writeString(set.resolveSibling("other.xml"), saved.replace("4711", "4712").replace("0xFF,0xFB", "0x00,0x09"));
        choose(0, "Load parameter set", other);
        choose(0, "Load parameter set", IODD);
        await(() -> alerts().contains("This is an IODD, not a parameter set"));
        // Neither the set for device id 4712 nor the IODD changed the Offset editor.
        assertEquals("", fx(() -> control(specialist.var1View, "Offset", VariableLocalControl.class).comboBox.getEditor().getText()));

        Files.writeString(set, saved.replace("0xFF,0xFB", "0x00,0x07"));
        choose(0, "Load parameter set", set);
        // The loaded set fills the local editor, and 0x00,0x07 shows as "7".
        await(() -> "7".equals(control(specialist.var1View, "Offset", VariableLocalControl.class).comboBox.getEditor().getText()));
    }

    @Test
    @Order(6)
    void eventsPaneListsAndClearsEvents() throws Exception {
        // The events pane is the last pane of the accordion.
        var events = fx(() -> (DeviceEventsPane) device.accordion.getPanes().getLast().getUserData());
        // With no events listed, the Clear events item is disabled.
        assertTrue(fx(() -> events.eventsView.getItems().isEmpty() && panel.clearEventsItem.isDisable()));
        // The event is added to the device directly, so no connection is needed. The name column
        // then shows the text the test expects for code 6144.
        fx(() -> device.addLastEvent(new Pair<>(Instant.now(), new Event(Event.Type.WARNING, Event.Mode.APPEARS, 6144))));
        assertEquals("Level above measuring range", fx(() -> events.eventsNameColumn.getCellData(0)));
        fx(() -> panel.clearEventsItem.fire());
        assertTrue(fx(() -> events.eventsView.getItems().isEmpty()));
    }
}
