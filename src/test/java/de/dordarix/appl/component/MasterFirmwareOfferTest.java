/*
 * Runs the program against a `TestMaster` through a symbolic link named `ttyZX7`, chosen with the
 * `comport` and `custom` system properties before start. A manual update check shows only the
 * instruction alert. Connecting brings an alert that offers firmware 2.2.0.0. Firing its link
 * writes a `-update.cmd` script whose path lands in the browser log. The test expects that script
 * to run the updater with `COM7` for the link named `ttyZX7`, deletes it, and waits until the
 * button reads "connect" again.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.TestApplication;
import de.dordarix.appl.TestMaster;
import de.dordarix.appl.comm.DataChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import static de.dordarix.appl.TestApplication.await;
import static de.dordarix.appl.TestApplication.fx;
import static de.dordarix.appl.component.UpdateCheckTest.alerts;
import static de.dordarix.appl.component.UpdateCheckTest.clickAlertLink;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * CDSUTOOL: the stand-in master (firmware 2.1.0.0, below app.update.ver) is offered its update script; the
 * manual update check only points to the support portal.
 */
class MasterFirmwareOfferTest {

    @Test
    void anOldMasterIsOfferedTheUpdateScript() throws Exception {
        try (TestMaster master = TestMaster.start()) {
            // The link sits beside the master's own port, and its name is the one that reaches the
            // program.
            Path port = Files.createSymbolicLink(master.port.resolveSibling("ttyZX7"), master.port);
            System.setProperty("comport", port.toString());
            // Both properties are set before `TestApplication.start`, so the program sees them
            // from its first read. They are not cleared here.
            System.setProperty("custom", "cdsutool");
            MainLayoutPanel panel = TestApplication.start("useIoddFinder=false", "locale=en");
            ResourceBundle bundle = panel.getResources();

            fx(() -> panel.checkForUpdateItem.fire());
            await(() -> alerts(panel).contains(bundle.getString("gui.update.instruction.0")));

            fx(() -> panel.toggleButton.fire());
            await(() -> alerts(panel).contains(String.format(bundle.getString("gui.update.firmware"), "2.2.0.0")));
            await(() -> panel.getDataChannelState() == DataChannel.State.OPERATED); // a disconnect queued before is dropped
            clickAlertLink(panel, bundle.getString("gui.update.firmware.action"));
            await(() -> Files.readString(TestApplication.BROWSER_LOG).contains("-update.cmd"));
            // `reduce` keeps the last matching line, which is the newest script if the log lists
            // several.
            String script = Files.readAllLines(TestApplication.BROWSER_LOG).stream()
                    .filter(line -> line.endsWith("-update.cmd")).reduce((first, last) -> last).orElseThrow();
            assertEquals(List.of("@echo off",
                            "echo \"Firmware update is launching. It can take several minutes. Please wait ...\"",
                            "\"" + Path.of("updater/iqlink-update.exe").toAbsolutePath() + "\" COM7"),
                    Files.readAllLines(Path.of(script)));
            Files.delete(Path.of(script));
            // After the update action the connection is expected to drop back to disconnected.
            await(() -> panel.toggleButton.getText().equals(bundle.getString("gui.button.connect")));
        }
    }
}
