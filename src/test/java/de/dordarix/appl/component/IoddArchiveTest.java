package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.TestMaster;
import de.dordarix.appl.TestWeb;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * With the stand-in master connected and no tab of its device open, the device's IODD comes from the archive
 * stand-in; a device the archive doesn't know falls back to the IODD folders.
 */
class IoddArchiveTest {

    /**
     * The file name both in the sample folder and, once copied, in the archive folder.
     */
    static final String IODD = "Dordarix-DX1000-20240115-IODD1.1.xml";

    /**
     * @return the IODD of the device tab; call on the JavaFX thread
     */
    static Path openedIodd(MainLayoutPanel panel) {
        // The device tab is the one with a Path as user data; null while none is open.
        return panel.tabPane.getTabs().stream().map(tab -> tab.getUserData()).filter(Path.class::isInstance)
                .map(Path.class::cast).findFirst().orElse(null);
    }

    @Test
    void downloadsTheConnectedDevicesIoddOrFallsBackToTheFolders() throws Exception {
        Path archive = Files.createTempDirectory("archive");
        Path folder = TestApplication.SAMPLES;
        // The archive folder starts empty, so the first connect falls back to the IODD folders.
        try (TestMaster master = TestMaster.start(); TestWeb web = TestWeb.start("--iodd-dir", archive.toString())) {
            MainLayoutPanel panel = TestApplication.start("checkUpdates=false", "ioddDirectory.0=" + folder);

            // the archive doesn't know the device: its IODD in the folders opens
            fx(() -> panel.toggleButton.fire());
            await(() -> openedIodd(panel) != null);
            assertEquals(folder.resolve(IODD), fx(() -> openedIodd(panel)));
            fx(() -> panel.onClose(null));

            // the archive knows it: its zip is unpacked into a temp folder and opened; closing the tab deletes it
            Files.copy(folder.resolve(IODD), archive.resolve(IODD));
            // Switching the setting off and on makes the lookup run again, now with the IODD in
            // the archive.
            fx(() -> panel.getSettings().setUseIoddFinderUpdates(false));
            fx(() -> panel.getSettings().setUseIoddFinderUpdates(true));
            await(() -> openedIodd(panel) != null);
            Path download = fx(() -> openedIodd(panel));
            assertEquals(IODD, download.getFileName().toString());
            // Outside both folders: the download sits in its own temp folder.
            assertFalse(download.startsWith(archive) || download.startsWith(folder));
            fx(() -> panel.onClose(null));
            await(() -> !Files.exists(download.getParent()));
        }
    }
}
