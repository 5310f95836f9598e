package de.dordarix.appl.mixin;

import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;

import java.io.IOException;

/**
 * Defines operations to simplify the implementation of the firmware-update boot mode.
 */
public interface BootModeMixin {
  public MasterCommunication getMasterCommunication();

  /**
   * Only the first byte of the response counts. Any non-zero value means boot mode is active.
   */
  default boolean isBootModeActive() throws IOException, InterruptedException, IsduException {
    return getMasterCommunication().isduRead(
        IsduIndex.FWUPD_BOOTMODE.getValue()
    )[0] != 0x00;
  }
}
