/*
 * Checks opening IODDs and handling their tabs, in a fixed order on one application start that
 * reopens two sample IODDs and uses a folder of faulty sample copies as its IODD folder. Each
 * device tab keeps the path of its IODD as user data, and device(path) uses that to find the panel
 * for a file. Files are opened by feeding a synthetic drop event straight to the main panel. The
 * local search service is restarted with device infos to see which file it picks and whether a tab
 * opens. Later tests count on the tabs earlier tests opened, ending with an empty tab pane and a
 * settings file without reopened IODDs.
 */
package de.dordarix.appl.component;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.comm.zalradex.Version;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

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
 * Opening IODDs, the device description tab and the tab handling, in one program start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IoddTabsTest {

    static final Path V11 = TestApplication.SAMPLES.resolve("Dordarix-DX1000-20240115-IODD1.1.xml");
    static final Path V101 = TestApplication.SAMPLES.resolve("Dordarix-DX0100-20240115-IODD1.0.1.xml");
    /**
     * The tab titles expected for the two reopened IODDs.
     */
    static final String DX1000 = "DX-1000 level sensor (Dordarix)";
    static final String DX0100 = "DX-0100 (Dordarix)";

    static MainLayoutPanel panel;
    // the IODD folder: the faulty copies of the sample
    static Path iodds;

    @BeforeAll
    static void start() throws Exception {
        // Later tests expect files of given dates in this folder: one with a wrong CRC and one
        // that fails validation.
        iodds = TestApplication.faultyIodds();
        panel = TestApplication.start("checkUpdates=false", "locale=en", "ioddDirectory.0=" + iodds,
                "lastOpenedIodd.0=" + V11, "lastOpenedIodd.1=" + V101);
    }

    static List<String> tabs() {
        // Tab texts are read on the JavaFX thread and returned as an unmodifiable list.
        return fx(() -> panel.tabPane.getTabs().stream().map(Tab::getText).toList());
    }

    static DeviceEntityPanel device(Path path) {
        // A tab is matched when its user data equals the path; this throws when no tab for that
        // file is open.
        return panel.tabPane.getTabs().stream().filter(tab -> path.equals(tab.getUserData()))
                .map(tab -> (DeviceEntityPanel) tab.getContent().getUserData()).findFirst().orElseThrow();
    }

    /**
     * @return the texts of the component's alerts; call on the JavaFX thread
     */
    static String alerts(AlertBasedComponent component) {
        // Empty label texts are dropped, so a component without alerts gives "", as test 3
        // asserts.
        return component.alertsBox.lookupAll(".label").stream().map(label -> ((Label) label).getText())
                .filter(text -> !text.isEmpty()).collect(Collectors.joining("\n"));
    }

    static void drop(Path... files) {
        fx(() -> {
            // A dragboard is built with JavaFX internal helpers and a DRAG_DROPPED event is handed
            // directly to panel.handle, so no real drag gesture or window position is involved.
            var dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            dragboard.setContent(Map.of(DataFormat.FILES, Stream.of(files).map(Path::toFile).toList()));
            panel.handle(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0, TransferMode.LINK, null, null, null));
        });
    }

    @Test
    @Order(1)
    void lastIoddsReopenAtStart() throws Exception {
        await(() -> panel.tabPane.getTabs().size() == 2);
        assertTrue(tabs().containsAll(List.of(DX1000, DX0100)));
        // the list is cleared at start, the tabs put their IODDs back
        await(() -> panel.getSettings().lastOpenedIoddsProperty().containsAll(List.of(V11, V101)));
    }

    @Test
    @Order(2)
    void deviceTabShowsIdentityVendorVariantAndConnection() {
        var v11 = fx(() -> device(V11));
        assertEquals(List.of("V1.00 / 2024-01-15", "Dordarix", "(Id: 888)", "DX-1000 level sensor", "(Id: 4711)", "Level sensors",
                        "DX-1000 (Id: DX-1000)", "M12 connector, 4-pin"),
                fx(() -> List.of(v11.ioddVersion.getText(), v11.vendorHyperlink.getText(), v11.vendorId.getText(), v11.deviceLabel.getText(),
                        v11.deviceId.getText(), v11.deviceFamily.getText(), v11.variantName.getText(), v11.connectionDescription.getText())));
        // The IODD 1.1 sample lists four wires, while the IODD 1.0.1 tab shows no connection box
        // and no ID switch.
        assertEquals(4, fx(() -> v11.connectionWiresView.getItems().size()));
        var v101 = fx(() -> device(V101));
        assertFalse(fx(() -> v101.connectionBox.isVisible() || v101.deviceNameBox.getChildren().contains(v101.deviceIdSwitchButtonBox)));
    }

    @Test
    @Order(3)
    void droppedPackageAndIoddWithWrongCrcOpen() throws Exception {
        // The package holds the main IODD and its German language file, both copied from the
        // samples.
        var pack = Files.createTempDirectory("iodds").resolve("Dordarix-DX1000-20240115-IODD1.1.zip");
        try (var zip = new ZipOutputStream(Files.newOutputStream(pack))) {
            for (var name : List.of(V11.getFileName().toString(), "Dordarix-DX1000-20240115-IODD1.1-de.xml")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(TestApplication.SAMPLES.resolve(name)));
            }
        }
        var wrongCrc = iodds.resolve("Dordarix-DX1000-20240116-IODD1.1.xml");
        // Three paths are dropped, but the tab count only grows from 2 to 4, so the notes path
        // opens no tab.
        drop(pack, wrongCrc, pack.resolveSibling("notes.txt"));

        await(() -> panel.tabPane.getTabs().size() == 4);
        assertEquals("", fx(() -> alerts(device(pack))));
        // The file with the wrong CRC still opens, with the CRC alert on its tab.
        assertEquals("Checksum (CRC) of Dordarix-DX1000-20240116-IODD1.1.xml is wrong", fx(() -> alerts(device(wrongCrc))));
    }

    @Test
    @Order(4)
    void localSearchTakesTheNewestMatchingIoddWhichFailsValidation() throws Exception {
        // For vendor 888 and device 4711 the newest matching file in the folder is the copy dated
        // 20240117, which fails validation; the service still returns it, and the error with line
        // and column shows on the main panel.
        fx(() -> panel.ioddLocalsService.restart(new DataChannel.DeviceInfo(Version.V11, 888, 4711)));
        await(() -> alerts(panel).contains("Attribute 'dataStorage' must appear on element 'Features' (line 30, column 76)"));
        assertEquals(Optional.of(iodds.resolve("Dordarix-DX1000-20240117-IODD1.1.xml")), fx(() -> panel.ioddLocalsService.getValue()));

        // a newer matching package in another IODD folder wins over the plain IODDs
        var pack = Files.createTempDirectory("iodds").resolve("Dordarix-DX1000-20240301-IODD1.1.zip");
        try (var zip = new ZipOutputStream(Files.newOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("Dordarix-DX1000-20240301-IODD1.1.xml"));
            // Only the release date is changed, which makes this package the newest match.
            zip.write(Files.readString(V11).replace("releaseDate=\"2024-01-15\"", "releaseDate=\"2024-03-01\"").getBytes());
        }
        fx(() -> panel.getSettings().addIoddDirectory(pack.getParent()));
        fx(() -> panel.ioddLocalsService.restart(new DataChannel.DeviceInfo(Version.V11, 888, 4711)));
        // This time a fifth tab opens, and its hyperlink shows the package file name, not the XML
        // inside.
        await(() -> panel.tabPane.getTabs().size() == 5);
        assertEquals(Optional.of(pack), fx(() -> panel.ioddLocalsService.getValue()));
        assertEquals(pack.getFileName().toString(), fx(() -> device(pack).ioddHyperlink.getText()));

        // With an IODD 1.0 device info nothing matches: the service ends with an empty result and
        // no tab is added.
        fx(() -> panel.ioddLocalsService.restart(new DataChannel.DeviceInfo(Version.V10, 888, 4711)));
        await(() -> !panel.ioddLocalsService.isRunning() && Optional.empty().equals(panel.ioddLocalsService.getValue()));
        assertEquals(5, fx(() -> panel.tabPane.getTabs().size()));
    }

    @Test
    @Order(5)
    void tabsMoveSortAndClose() throws Exception {
        fx(() -> panel.tabPane.getSelectionModel().selectFirst());
        var first = tabs().getFirst();
        // Moving right and then left must bring the first tab back to the front.
        fx(() -> panel.moveRightItem.fire());
        assertEquals(first, tabs().get(1));
        fx(() -> panel.moveLeftItem.fire());
        assertEquals(first, tabs().getFirst());
        fx(() -> panel.sortItem.fire());
        // Sorting must give the case-insensitive order of the titles.
        assertEquals(tabs().stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), tabs());

        fx(() -> panel.tabPane.getSelectionModel().select(panel.tabPane.getTabs().stream()
                .filter(tab -> V101.equals(tab.getUserData())).findFirst().orElseThrow()));
        // Close-others keeps only the selected tab; the item labelled "Close" in the tab menu then
        // closes it.
        fx(() -> panel.closeOthersItem.fire());
        assertEquals(List.of(DX0100), tabs());
        fx(() -> panel.tabItem.getItems().stream().filter(item -> "Close".equals(item.getText())).findFirst().orElseThrow().fire());
        assertTrue(tabs().isEmpty());
        // The settings file is polled until no lastOpenedIodd key is left.
        await(() -> !Files.readString(TestApplication.HOME.resolve(".iqpdct/settings.properties")).contains("lastOpenedIodd"));
    }
}
