/*
 * Loads a device description from a file into a DeviceEntity together with localized warning
 * messages. For a package, the main IODD inside it is opened first. A matching loader is then
 * chosen, and the CRC of the main file and of an existing language extension file for the
 * configured locale are checked. The loader validates only when a check fails, and it adds its own
 * warnings to the same list after the CRC warnings.
 */
package de.dordarix.appl.service;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.EntityLoaderRepository;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.settings.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.inject.Inject;

public class IoddLoadingService extends AbstractService<Pair<DeviceEntity, String[]>> {
  @Inject Settings settings;

  @Inject EntityLoaderRepository<DeviceEntity> repository;

  private Path filePath;

  public void restart(Path filePath) {
    this.filePath = Objects.requireNonNull(filePath);
    super.restart();
  }

  @Override
  public Object getAlertsBindingKey() {
    // Null before the first restart; otherwise it is the file being loaded.
    return filePath;
  }

  @Override
  protected Task<Pair<DeviceEntity, String[]>> createTask() {
    // Captured so that a later restart cannot change the file of a running task.
    Path filePath = this.filePath;
    return new Task<Pair<DeviceEntity, String[]>>() {
      { updateTitle(String.format("i18n|gui.iodd.loading|%s", filePath)); }

      @Override
      protected Pair<DeviceEntity, String[]> call() {
        // a package is read from the main IODD inside it
        Path iodd = IoddChecker.isPackage(filePath) ? IoddChecker.openPackage(filePath) : filePath;
        // Loaders are looked up for the resolved IODD, but messages name the file the user chose.
        Optional<EntityLoader<DeviceEntity>> entityLoader = repository.findLoader(iodd);
        if (!entityLoader.isPresent()) {
          throw new RuntimeException(
              String.format("i18n|gui.iodd.unknown|%s", filePath)
          );
        }

        List<String> messages = new ArrayList<>();

        Pair<Boolean, Optional<String>> mainCheckResult = IoddChecker.checkCrc(iodd);
        if (!mainCheckResult.getKey()) {
          messages.add(
              String.format(
                  "i18n|gui.iodd.crc|%s", filePath.getFileName().toString()
              )
          );
        }
        // Defaults to passed, so a missing extension file never triggers validation.
        Pair<Boolean, Optional<String>> extCheckResult = new Pair<>(true, Optional.empty());
        final Path extFilePath = IoddChecker.getExtLanguagePath(iodd, settings.getLocale());
        if (Files.exists(extFilePath)) {
          // The second element of the main check result is handed to the extension check, with an
          // empty string when absent.
          extCheckResult = IoddChecker.checkCrc(extFilePath, mainCheckResult.getValue().orElse(""));
          if (!extCheckResult.getKey()) {
            messages.add(
                String.format(
                    "i18n|iodd11.crc|%s", extFilePath.getFileName().toString()
                )
            );
          }
        }
        boolean validate = !mainCheckResult.getKey() || !extCheckResult.getKey();

        // Passing messages::add lets the loader append its warnings to the list returned with the
        // entity.
        Supplier<DeviceEntity> entitySupplier = entityLoader.get().getEntitySupplier(
            iodd, validate, messages::add
        );
        // Only the supply step is wrapped in the error message; the unknown-format exception above
        // propagates unwrapped.
        try {
          return new Pair<>(
              entitySupplier.get(), messages.toArray(new String[0])
          );
        } catch (Exception cause) {
          throw new RuntimeException(
              String.format("i18n|gui.iodd.error|%s", filePath), cause
          );
        }
      }
    };
  }
}
