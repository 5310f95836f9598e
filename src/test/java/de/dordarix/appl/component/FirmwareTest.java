/*
 * Tests firmware package checks, BLOB transfer and the firmware update against a TestMaster
 * started with a password, in a fixed order on one application start. Setup reopens one IODD,
 * takes the device panel from the first tab and connects, and every later test works on that same
 * panel. Panes are found by their user data, alerts by exact label text. transfer() turns the
 * callback-based BLOB calls into a blocking wait, so a test can assert on the exception each
 * transfer reports. The wrong-password test runs before the real update so that the device is
 * still active and in its first state when the update starts.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.TestMaster;
import de.dordarix.appl.agent.CommunicationAgent;

import java.math.BigDecimal;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Attaching a firmware package, BLOB transfer and the firmware update, against the stand-in master.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FirmwareTest {

    static TestMaster master;
    static MainLayoutPanel main;
    static DeviceEntityPanel device;

    @BeforeAll
    static void start() throws Exception {
        // The master demands a password for boot mode; test 3 sends a wrong one and test 4 the
        // matching one.
        master = TestMaster.start("--password", "secret");
        main = TestApplication.start("checkUpdates=false", "locale=en",
                "lastOpenedIodd.0=" + TestApplication.SAMPLES.resolve("Dordarix-DX1000-20240115-IODD1.1.xml"));
        // The tab must exist before its content is read on the next line.
        await(() -> !main.tabPane.getTabs().isEmpty());
        device = fx(() -> (DeviceEntityPanel) main.tabPane.getTabs().getFirst().getContent().getUserData());
        // Connects through connectAsync rather than the menu item, then waits until the device
        // panel is active.
        fx(() -> main.connectAsync());
        await(() -> device.isActive());
    }

    @AfterAll
    static void stop() {
        master.close();
    }

    static <T> T pane(Class<T> type) {
        // The lookup runs through fx and throws when the device has no pane of that type.
        return fx(() -> device.accordion.getPanes().stream().map(p -> p.getUserData()).filter(type::isInstance).map(type::cast)
                .findFirst().orElseThrow());
    }

    static boolean alerted(String text) {
        // Unlike a contains check, the label text must equal the given text exactly; a null label
        // text never matches.
        return device.alertsBox.lookupAll(".label").stream().anyMatch(l -> text.equals(((Label) l).getText()));
    }

    /**
     * start gets result::complete as its callback, so the future holds whatever exception the
     * transfer reports, or null on success; get waits at most 30 seconds and then throws
     * TimeoutException.
     */
    static Exception transfer(Consumer<Consumer<Exception>> start) throws Exception {
        var result = new CompletableFuture<Exception>();
        fx(() -> start.accept(result::complete));
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    @Order(1)
    void attachShowsThePackageOrItsRefusal() throws Exception {
        var pane = pane(FirmwareUpdateProfilePane.class);
        assertTrue(fx(() -> main.attachFirmwareItem.isVisible()));
        // A package for another vendor ID is refused with an alert naming both IDs.
        fx(() -> device.loadFirmware(Path.of("src/test/resources/iolfw/Other-DX1000-20240201-IOLFW1.0.iolfw")));
        await(() -> alerted("The firmware is for vendor ID 999, the device has vendor ID 888"));
        // For the package with the bad CRC the test expects both the CRC alert and the revision
        // V3.0.0 in the pane.
        fx(() -> device.loadFirmware(Path.of("src/test/resources/iolfw/Badcrc-DX1000-20240201-IOLFW1.0.iolfw")));
        await(() -> alerted("Checksum (CRC) of Badcrc-DX1000-20240201-IOLFW1.0.iolfw is wrong")
                && "V3.0.0".equals(pane.firmwareRevision.getText()));
        // The sample is copied to a temp folder before editing, because the zip file system below
        // rewrites the entry inside the archive; the changed hardware key must raise the key
        // error, and V2.0.1 marks this copy apart from the original.
        var otherHardware = Files.createTempDirectory("iolfw").resolve("Dordarix-DX1000-20240201-IOLFW1.0.iolfw");
        Files.copy(Path.of("stubs/iolfw/Dordarix-DX1000-20240201-IOLFW1.0.iolfw"), otherHardware);
        try (var zip = FileSystems.newFileSystem(otherHardware)) {
            var xml = zip.getPath("Dordarix-DX1000-20240201-IOLFW1.0.xml");
            Files.writeString(xml, Files.readString(xml).replace("DX1000*", "DX2000*").replace("fwRevision=\"V2.0.0", "fwRevision=\"V2.0.1"));
        }
        fx(() -> device.loadFirmware(otherHardware));
        await(() -> "V2.0.1".equals(pane.firmwareRevision.getText()) && pane.hardwareIdKeyError.isVisible());
        // Loading the unchanged package must clear the key error, and the alert list must be
        // empty, whose toString is "[]".
        fx(() -> device.loadFirmware(Path.of("stubs/iolfw/Dordarix-DX1000-20240201-IOLFW1.0.iolfw")));
        await(() -> "V2.0.0".equals(pane.firmwareRevision.getText()));
        assertTrue(fx(() -> !pane.hardwareIdKeyError.isVisible() && pane.hardwareIdKeyValue.isVisible()));
        assertEquals(List.of("V1.0 / 2024-02-01", "Sample firmware V2.0.0 for the DX1000 stand-in", "notes.txt (id: R_Notes)",
                        "Dordarix DX1000 (Id: DX-1000)", "[]"),
                fx(() -> List.of(pane.firmwareVersion.getText(), pane.firmwareDescription.getText(),
                        pane.firmwareResources.getItems().getFirst().getText(), pane.hardwareIdKeyValue.getText(),
                        device.alertsBox.getChildren().toString())));
    }

    @Test
    @Order(2)
    void blobWrittenIsReadBackAndACancelledOneIsDropped() throws Exception {
        var pane = pane(BlobTransferProfilePane.class);
        assertEquals(List.of(BigDecimal.valueOf(-2), BigDecimal.valueOf(2)), fx(() -> List.copyOf(pane.blobIdComboBox.getItems())));
        // i * 13 cast to byte gives a repeating but varied pattern, for example i = 20 gives 260,
        // which wraps to 4.
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 13);
        }
        // The test expects data written under ID 2 to come back when reading ID -2.
        assertNull(transfer(done -> pane.writeBlobAsync(2, data, done)));
        assertNull(transfer(done -> pane.readBlobAsync(-2, done)));
        assertArrayEquals(data, fx(() -> pane.dataChannelBlobReadBytesProperty().get().getValue()));

        // 60000 bytes make the write long enough for progress to pass 0.1 before the cancel; the
        // callback is ignored.
        fx(() -> pane.writeBlobAsync(2, new byte[60000], e -> { }));
        await(() -> pane.dataChannelBlobReadWriteProgressProperty().get() > 0.1);
        fx(() -> pane.onCancel(null));
        await(() -> main.isInCommunicationState(CommunicationAgent.State.OPERATED));
        // After the cancel the read must still return the earlier 1000 bytes, so the cancelled
        // write replaced nothing.
        assertNull(transfer(done -> pane.readBlobAsync(-2, done)));
        assertArrayEquals(data, fx(() -> pane.dataChannelBlobReadBytesProperty().get().getValue()));
    }

    @Test
    @Order(3)
    void wrongPasswordShowsItsErrorOutOfBootMode() throws Exception {
        var pane = pane(FirmwareUpdateProfilePane.class);
        fx(() -> pane.passwordField.setText("nope"));
        // uncheck wraps onUpdate as a callable returning null, so a checked exception from it can
        // be thrown inside fx.
        fx(() -> TestApplication.uncheck(() -> { pane.onUpdate(null); return null; }));
        await(() -> "The device did not enter boot mode. Check the password.".equals(pane.errorLabel.getText()) && !pane.isRunning()
                && device.isActive());
        // The master must report that it did not stay in boot mode.
        assertTrue(master.send("status").contains("\"boot_mode\": 0"));
    }

    @Test
    @Order(4)
    void updateMovesTheFirmwareRevisionAndTheWindowStaysOpenMeanwhile() throws Exception {
        var pane = pane(FirmwareUpdateProfilePane.class);
        fx(() -> pane.passwordField.setText("secret"));
        fx(() -> TestApplication.uncheck(() -> { pane.onUpdate(null); return null; }));
        // The close request is sent only once the upload is running and its progress bar shows.
        await(() -> main.isInCommunicationState(CommunicationAgent.State.BM_FIRMWARE_UPLOADING) && pane.progressBar.isVisible());
        fx(() -> TestApplication.stage().fireEvent(new WindowEvent(TestApplication.stage(), WindowEvent.WINDOW_CLOSE_REQUEST)));
        // During the upload the window must stay open and the exit item must be disabled.
        assertTrue(fx(() -> TestApplication.stage().isShowing() && main.exitItem.isDisable()));
        await(() -> pane.instructionsLabel.isVisible() && !pane.isRunning());
        // The master must report the revision of the loaded package, and the pane must show it
        // once the device is active again.
        assertTrue(master.send("status").contains("\"firmware_revision\": \"V2.0.0\""));
        await(() -> device.isActive() && "V2.0.0".equals(pane.firmwareRevisionValue.getText()));
    }
}
