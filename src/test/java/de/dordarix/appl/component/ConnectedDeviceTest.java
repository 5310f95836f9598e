/*
 * Runs one started application through a connected-device session against a TestMaster, in a fixed
 * test order where each test builds on the state the one before leaves. The static fields are
 * shared by all tests: the master, the main panel, its resource bundle and every data channel
 * state recorded since start. The helpers find the device panel among the tabs, find a tree table
 * row by testing the entity of its menu leaf, and then find the control in that row by node user
 * data. Master values are read by parsing the text reply to "status". Test 1 must run first, since
 * it connects and expands the specialist pane that every row lookup searches.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.TestMaster;
import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.menu.MenuLeaf;
import de.dordarix.appl.domain.reference.ButtonVariableEntityReference;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.comm.zalradex.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The jobs on a connected device, from the program's start against the stand-in master.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectedDeviceTest {

    /**
     * Not final, because the last test closes this master and starts a new one, and stop() then
     * closes that one.
     */
    static TestMaster master;
    static MainLayoutPanel main;
    static ResourceBundle bundle;
    /**
     * Filled by the listener added in start(), so a short-lived state such as DS_SWITCHED is still
     * seen after the channel has moved on; tests clear it through fx so that clearing and adding
     * happen on the same thread.
     */
    static final List<DataChannel.State> states = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        master = TestMaster.start();
        // Pointing ioddDirectory.0 at the samples is what lets the connected device find an IODD
        // from a folder in test 1.
        main = TestApplication.start("checkUpdates=false", "useIoddFinder=false", "locale=en",
                "ioddDirectory.0=" + TestApplication.SAMPLES);
        bundle = main.getResources();
        // The listener is registered through fx, and it records each new state value, not only the
        // latest one.
        fx(() -> main.dataChannelStateProperty().addListener((o, v, n) -> states.add(n)));
    }

    @AfterAll
    static void stop() {
        master.close();
    }

    /**
     * Returns null while no tab holds a device panel, so awaits can poll it before the IODD is
     * open; tabs with null content are skipped and the first match wins.
     */
    static DeviceEntityPanel device() {
        return main.tabPane.getTabs().stream().map(Tab::getContent).filter(c -> c != null && c.getUserData() instanceof DeviceEntityPanel)
                .map(c -> (DeviceEntityPanel) c.getUserData()).findFirst().orElse(null);
    }

    /** The value the stand-in holds for a parameter (hex, or text for strings). */
    static String parameter(String name) throws Exception {
        // The key may carry an optional hex word and a space inside its quotes, so a name alone
        // still matches; for a fragment such as "0x40 V_Setpoint": "01f4" the group is "01f4", and
        // for "mode": 0 it is 0.
        Matcher m = Pattern.compile("\"(?:0x\\w+ )?" + Pattern.quote(name) + "\": (\"[^\"]*\"|\\w+)").matcher(master.send("status"));
        // Only the first match counts; quotes are stripped so text values compare as plain
        // strings, and null is returned when the name is absent, which awaitMaster just treats as
        // not yet equal.
        return m.find() ? m.group(1).replace("\"", "") : null;
    }

    static Predicate<Object> variable(int index) {
        // Button references are excluded explicitly so that a button entry cannot be taken for the
        // plain variable with the same index.
        return e -> e instanceof VariableEntityReference r && !(e instanceof ButtonVariableEntityReference) && r.getVariableIsduIndex() == index;
    }

    static Predicate<Object> button(String text) {
        // The comparison is against Optional.of(text), so an entity without an action description
        // never matches.
        return e -> e instanceof ButtonVariableEntityReference r && r.getActionDescription().equals(Optional.of(text));
    }

    static Predicate<Object> processData(ProcessDataEntity.Type type, String name) {
        // Both the direction and the name must match, so an in and an out entry are told apart.
        return e -> e instanceof ProcessDataEntityReference r && r.getProcessDataEntity().getType() == type
                && r.getProcessDataEntity().getName().equals(Optional.of(name));
    }

    /** The row of the entity in the expanded role pane, scrolled into view. */
    static TreeTableRow<?> row(Predicate<Object> entity) {
        // Only the currently expanded accordion pane is searched, so a variable in a collapsed
        // pane gives no row.
        for (Node node : device().accordion.getExpandedPane().lookupAll(".tree-table-view")) {
            TreeTableView<?> view = (TreeTableView<?>) node;
            // getExpandedItemCount covers only visible items, so entries under a collapsed tree
            // node are not found.
            for (int i = 0; i < view.getExpandedItemCount(); i++) {
                var item = view.getTreeItem(i);
                if (item.getValue() instanceof MenuLeaf<?, ?> leaf && entity.test(leaf.getEntity())) {
                    // TreeTableView only builds cells for rows in view, so the row is scrolled in
                    // and laid out first; without this the cell lookup below finds nothing for an
                    // entry far down the list.
                    view.scrollTo(i);
                    view.layout();
                    // Cells are reused, so the cell is picked by identity of its current tree
                    // item, not by position.
                    return view.lookupAll(".tree-table-row-cell").stream().map(r -> (TreeTableRow<?>) r)
                            .filter(r -> r.getTreeItem() == item).findFirst().orElse(null);
                }
            }
        }
        // Null when no leaf matches, which control() turns into a null control.
        return null;
    }

    /** The component of the given type in the row of the entity. */
    static <T> T control(Class<T> type, Predicate<Object> entity) {
        var row = row(entity);
        // Controls are recognised by the user data of any node in the row, not by node class, and
        // the first node of the requested type is returned.
        return row == null ? null : row.lookupAll("*").stream().map(Node::getUserData).filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    static DeviceEventsPane events() {
        // Fails at once if the device panel has no events pane, unlike the null-returning lookups.
        return device().accordion.getPanes().stream().map(Node::getUserData).filter(DeviceEventsPane.class::isInstance)
                .map(DeviceEventsPane.class::cast).findFirst().orElseThrow();
    }

    static String shown(int index) {
        var remote = control(VariableRemoteControl.class, variable(index));
        // Null while the row or control is not there yet, so awaits keep polling instead of
        // throwing.
        return remote == null ? null : remote.valueLabel.getText();
    }

    static void write(int index, String value) {
        // Text entry and the button press happen in one fx call, so the write always sees the text
        // just set; the row must already be shown or local is null.
        fx(() -> {
            var local = control(VariableLocalControl.class, variable(index));
            local.comboBox.getEditor().setText(value);
            local.writeButton.fire();
        });
    }

    static boolean alerted(String text) {
        return alerted(main, text);
    }

    static boolean alerted(AlertBasedComponent component, String text) {
        // Labels are searched inside each alert child, and a partial text match is enough; labels
        // with null text are skipped.
        return component.alertsBox.getChildren().stream().flatMap(n -> n.lookupAll(".label").stream())
                .anyMatch(label -> ((Label) label).getText() != null && ((Label) label).getText().contains(text));
    }

    static void awaitMaster(String name, String value) throws Exception {
        // Polls the master up to 100 times at 200 ms, about 20 seconds, and then asserts so a
        // failure reports the last value read.
        for (int i = 0; i < 100 && !value.equals(parameter(name)); i++) {
            Thread.sleep(200);
        }
        assertEquals(value, parameter(name));
    }

    @Test
    @Order(1)
    void connectShowsTheMasterAndTheIoddFoundInTheFoldersBecomesActive() throws Exception {
        fx(() -> main.connectItem.fire());
        // The toggle text carries the master's port, which confirms the connection went to this
        // master.
        await(() -> main.toggleButton.getText().equals("IQ-Link / SN20240115 (Firmware: V2.1.0.0, Port: " + master.port + ")"));
        await(() -> device() != null && device().isActive());
        // Expanding the specialist pane is the precondition for every row() and control() call in
        // later tests.
        fx(() -> device().accordion.setExpandedPane(device().accordion.getPanes().stream()
                .filter(p -> p.getText().equals(bundle.getString("iodd11.menuset.specialist"))).findFirst().orElseThrow()));
    }

    @Test
    @Order(2)
    void parametersAreReadOnceOnReloadAndPeriodically() throws Exception {
        // The first value comes from the read on connect; each following set changes only the
        // master's value, so the new text can appear only through a read: first via reload, then
        // via the row's first context menu item.
        await(() -> "Tank 1".equals(shown(0x44)));
        master.send("set 0044 54616e6b2032");
        fx(() -> main.reloadItem.fire());
        await(() -> "Tank 2".equals(shown(0x44)));
        master.send("set 0044 54616e6b2033");
        fx(() -> row(variable(0x44)).getContextMenu().getItems().getFirst().fire());
        await(() -> "Tank 3".equals(shown(0x44)));
        // Nothing is fired after this set, so the check relies on the periodic read; 0x00f0 is
        // 240, which is compared against the entity's value slot rather than a row.
        master.send("set 0047 00f0");
        await(() -> "240".equals(device().getAnyDeviceVariableEntity(0x47).orElseThrow().getValueSlot().getValue()));
    }

    @Test
    @Order(3)
    void writeChangesTheDeviceAndARefusalShowsTheDeviceText() throws Exception {
        // 500 is 0x01F4, the hex form the master reports for V_Setpoint.
        write(0x40, "500");
        awaitMaster("V_Setpoint", "01f4");
        // The device refuses 900; the test expects the error label to start with the device's text
        // and the master to keep 01f4.
        write(0x40, "900");
        await(() -> control(VariableLocalControl.class, variable(0x40)).errorLabel.getText().startsWith("Inconsistent parameter set"));
        assertEquals("01f4", parameter("V_Setpoint"));
        fx(() -> control(VariableLocalControl.class, variable(0x40)).eraseItem.fire());
    }

    @Test
    @Order(4)
    void writeAllSendsTheChangedValuesAsOneBlock() throws Exception {
        fx(() -> {
            // With two values changed, the write button is expected to turn into write-all; -50 as
            // a 16-bit two's complement value is 65486, which is 0xFFCE.
            control(VariableLocalControl.class, variable(0x41)).comboBox.getSelectionModel().select(2);
            control(VariableLocalControl.class, variable(0x42)).comboBox.getEditor().setText("-50");
        });
        fx(() -> {
            var local = control(VariableLocalControl.class, variable(0x42));
            assertEquals(bundle.getString("gui.button.writeall"), local.writeButton.getText());
            local.writeButton.fire();
        });
        awaitMaster("V_Mode", "02");
        awaitMaster("V_Offset", "ffce");
    }

    @Test
    @Order(5)
    void aSystemCommandReachesTheDeviceAndItsValuesAreReadAgain() throws Exception {
        // After the command the master's V_Setpoint is 0x0064, which is 100, and the shown value
        // must follow, which proves the values were read again.
        fx(() -> control(VariableButtonControl.class, button("Restore factory settings")).button.fire());
        awaitMaster("V_Setpoint", "0064");
        await(() -> "100".equals(shown(0x40)));
    }

    @Test
    @Order(6)
    void processDataInIsShownAndProcessDataOutIsSet() throws Exception {
        master.send("pdin 0ff1");
        await(() -> "255".equals(control(ProcessDataRemoteControl.class, processData(ProcessDataEntity.Type.IN, "Level")).valueLabel.getText()));
        fx(() -> {
            var local = control(ProcessDataLocalControl.class, processData(ProcessDataEntity.Type.OUT, "Process data out"));
            local.comboBox.getEditor().setText("7");
            // Setting 7 should reach the master as 07 and mark the output valid; the test then
            // expects a second press of the same button to leave the valid flag false.
            local.setButton.fire();
        });
        awaitMaster("pd_out", "07");
        awaitMaster("pd_out_valid", "true");
        fx(() -> control(ProcessDataLocalControl.class, processData(ProcessDataEntity.Type.OUT, "Process data out")).setButton.fire());
        awaitMaster("pd_out_valid", "false");
    }

    @Test
    @Order(7)
    void deviceEventsAreListedAndTheDeviceStatusIsShown() throws Exception {
        // Two events are sent; both must be listed, and the device panel must show an alert for
        // one of them.
        master.send("event E4 1800");
        master.send("event 54 1801");
        await(() -> events().eventsView.getItems().size() == 2 && alerted(device(), "Sensor fault"));
        master.send("set 0024 04");
        master.send("set 0025 e41800000000000000000000");
        // After the status values at 0024 and 0025 are set, reload must show the matching alert
        // and the first tab's tooltip must equal the status text for flag 4.
        fx(() -> main.reloadItem.fire());
        await(() -> alerted(device(), "Level above measuring range")
                && bundle.getString("gui.flag.status.4").equals(main.tabPane.getTabs().getFirst().getTooltip().getText()));
    }

    @Test
    @Order(8)
    void dataStorageModesAreSetTheDeviceReconnectsAndWritesAreStoredButResetsNot() throws Exception {
        await(() -> !main.dsSyncButton.isDisable());
        // States are cleared just before switching so that only states caused by this switch are
        // checked.
        fx(states::clear);
        fx(() -> main.dsSyncButton.fire());
        awaitMaster("0x3C", "00");
        awaitMaster("0x3D", "ff");
        awaitMaster("0x3E", "ff");
        await(() -> states.contains(DataChannel.State.DS_SWITCHED) && device().isActive() && main.dsSyncButton.isSelected());
        List<Event> stores = new ArrayList<>();
        fx(() -> main.dataChannelEventProperty().addListener((o, v, n) -> {
            // Only events with this code are collected; the write must produce exactly one and the
            // reset none.
            if (n.getValue().code() == 0xFF91) stores.add(n.getValue());
        }));
        write(0x40, "300");
        awaitMaster("ds_stored", "true");
        await(() -> stores.size() == 1);
        fx(() -> control(VariableButtonControl.class, button("Device reset")).button.fire());
        // The absence of a second event cannot be awaited, so the test waits a fixed 1.5 seconds
        // and then reads the count through fx.
        Thread.sleep(1500);
        assertEquals(1, fx(stores::size));
        await(() -> !main.dsRestoreItem.isDisable());
        fx(states::clear);
        fx(() -> main.dsRestoreItem.fire());
        awaitMaster("0x3E", "00");
        await(() -> states.contains(DataChannel.State.DS_SWITCHED) && device().isActive() && main.dsRestoreButton.isSelected());
    }

    @Test
    @Order(9)
    void theDeviceIdSwitchIsRefusedWhileDataStorageIsOnAndSwitchesWithout() throws Exception {
        // With data storage on, the ID switch must be refused with an alert; after data storage is
        // disabled the switch control in the identity box is found by user data, and the new ID
        // must reach both the master and the channel's device info.
        fx(() -> device().deviceIdSwitchButton.fire());
        await(() -> alerted(device(), bundle.getString("gui.pane.identity.switch.ds")));
        await(() -> !main.dsDisableButton.isDisable());
        fx(() -> main.dsDisableButton.fire());
        awaitMaster("0x3C", "01");
        await(() -> main.dsDisableButton.isSelected() && device().isActive());
        fx(() -> device().deviceIdSwitchButton.fire());
        fx(() -> ((DeviceIdSwitchLocalControl) device().identityBox.lookupAll("*").stream().map(Node::getUserData)
                .filter(DeviceIdSwitchLocalControl.class::isInstance).findFirst().orElseThrow()).switchButton.fire());
        awaitMaster("device_id", "4712");
        await(() -> main.getDataChannelDeviceInfo().map(DataChannel.DeviceInfo::getDeviceId).orElse(0) == 4712);
    }

    @Test
    @Order(10)
    void masterEventsBecomeAlerts() throws Exception {
        master.send("event 5C FF21");
        master.send("event FC 1800");
        // These alerts are checked on the main panel, through the one-argument alerted.
        await(() -> alerted("New device detected") && alerted("No device"));
    }

    @Test
    @Order(11)
    void aSilentMasterIsReconnectedAndAStoppedOneDisconnected() throws Exception {
        master.send("silence");
        // A silent master must make the application reconnect, and talking again must bring the
        // channel back to OPERATED.
        await(() -> main.isInCommunicationState(CommunicationAgent.State.RECONNECTING));
        master.send("talk");
        await(() -> main.getDataChannelState() == DataChannel.State.OPERATED);
        master.close();
        // Closing the master must end in DISCONNECTED with an exception recorded.
        await(() -> main.isInCommunicationState(CommunicationAgent.State.DISCONNECTED) && main.communicationExceptionProperty().get() != null);
        // The field is reassigned so that stop() closes this new master; its port is checked in
        // the toggle text because it may differ.
        master = TestMaster.start();
        fx(() -> main.toggleButton.fire());
        await(() -> main.toggleButton.getText().contains(master.port.toString()) && main.getDataChannelState() == DataChannel.State.OPERATED);
        fx(() -> main.toggleButton.fire());
        await(() -> main.toggleButton.getText().equals(bundle.getString("gui.button.connect")));
        // After the disconnect the master's mode is expected to be back at 0.
        awaitMaster("mode", "0");
    }
}
