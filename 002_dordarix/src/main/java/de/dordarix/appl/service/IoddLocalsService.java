/*
 * Searches the IODD directories configured in the settings for the latest file matching a device's
 * vendor and device id, as an optional path.
 */
package de.dordarix.appl.service;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.format.EntityLoaderRepository;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.settings.Settings;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import javafx.concurrent.Task;

import javax.inject.Inject;

public class IoddLocalsService extends AbstractService<Optional<Path>> {
  @Inject Settings settings;

  @Inject EntityLoaderRepository<DeviceEntity> repository;

  private DataChannel.DeviceInfo deviceInfo;

  /**
   * Null is rejected here, so createTask can read the vendor and device id without a check.
   */
  public void restart(DataChannel.DeviceInfo deviceInfo) {
    this.deviceInfo = Objects.requireNonNull(deviceInfo);
    super.restart();
  }

  @Override
  protected Task<Optional<Path>> createTask() {
    DataChannel.DeviceInfo deviceInfo = this.deviceInfo;
    return new Task<Optional<Path>>() {
      { updateTitle(String.format("i18n|gui.iodd.searching|%s|%s", deviceInfo.getVendorId(), deviceInfo.getDeviceId())); }

      @Override
      protected Optional<Path> call() throws Exception {
        // Directories are read from the settings each time a task runs, so changes apply to the
        // next search.
        return IoddChecker.findLatest(settings.getIoddDirectories(), deviceInfo);
      }
    };
  }
}
