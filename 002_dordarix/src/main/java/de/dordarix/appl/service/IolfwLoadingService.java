/*
 * Loads a zipped firmware package into a FirmwareEntity with localized warning messages. The file
 * must have a loader and a readable protocol version. It is then copied into a new temporary
 * folder and unpacked there. The CRC is checked on the original file, and the XML for that
 * protocol version is looked up among the extracted files. The loader turns that XML into the
 * entity, validating only when the CRC check failed.
 */
package de.dordarix.appl.service;

import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.EntityLoaderRepository;
import de.dordarix.appl.format.util.IolfwChecker;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.inject.Inject;

public class IolfwLoadingService extends AbstractService<Pair<FirmwareEntity, String[]>> {
  @Inject EntityLoaderRepository<FirmwareEntity> repository;

  private Path filePath;

  public void restart(Path filePath) {
    this.filePath = Objects.requireNonNull(filePath);
    super.restart();
  }

  /**
   * Returns the path of the last restart, or null before one.
   */
  public Path getPath() {
    return filePath;
  }

  @Override
  public Object getAlertsBindingKey() {
    return filePath;
  }

  @Override
  protected Task<Pair<FirmwareEntity, String[]>> createTask() {
    // Captured so that a later restart cannot change the file of a running task.
    Path filePath = this.filePath;
    return new Task<Pair<FirmwareEntity, String[]>>() {
      { updateTitle(String.format("i18n|gui.iolfw.loading|%s", filePath)); }

      @Override
      protected Pair<FirmwareEntity, String[]> call() {
        Optional<EntityLoader<FirmwareEntity>> entityLoader = repository.findLoader(filePath);
        if (!entityLoader.isPresent()) {
          throw new RuntimeException(
              String.format("i18n|gui.iolfw.unknown|%s", filePath)
          );
        }

        Optional<String> protocolVersion = IolfwChecker.extractProtocolVersion(filePath);
        if (!protocolVersion.isPresent()) {
          // Both pre-checks throw before the try block, so their unknown-format message is not
          // wrapped again.
          throw new RuntimeException(
              String.format("i18n|gui.iolfw.unknown|%s", filePath)
          );
        }

        try {
          // A fresh folder per run keeps extracted files from different loads apart; the copy
          // keeps the original file name.
          Path unzippedRootDir = Files.createTempDirectory("");
          Path zipFilePath = unzippedRootDir.resolve(filePath.getFileName());
          Files.copy(filePath, zipFilePath);
          extractZip(zipFilePath);

          List<String> messages = new ArrayList<>();

          // The CRC is read from the original file; the copy holds the same bytes.
          Pair<Boolean, Optional<String>> mainCheckResult = IolfwChecker.checkCrc(filePath);
          if (!mainCheckResult.getKey()) {
            messages.add(
                String.format(
                    "i18n|gui.iolfw.crc|%s", filePath.getFileName().toString()
                )
            );
          }

          Optional<Path> xmlFilePath = IolfwChecker.findXmlPath(
              zipFilePath.getParent(), protocolVersion.get()
          );
          if (!xmlFilePath.isPresent()) {
            // Thrown inside the try, so the catch below wraps it in a second failure message with
            // this one as cause.
            throw new RuntimeException(
                String.format("i18n|gui.iolfw.failed|%s", filePath)
            );
          }

          final boolean validate = !mainCheckResult.getKey();
          FirmwareEntity resultEntity = entityLoader.get().getEntitySupplier(
              xmlFilePath.get(), validate, messages::add
          ).get();
          return new Pair<>(
              resultEntity, messages.toArray(new String[0])
          );
        } catch (Exception cause) {
          // Wraps every failure from copying, extracting, checking or loading in the same
          // localized message.
          throw new RuntimeException(
              String.format("i18n|gui.iolfw.failed|%s", filePath), cause
          );
        }
      }
    };
  }

  private void extractZip(Path zipPath) throws IOException {
    Path targetDir = zipPath.getParent().normalize();
    try (FileInputStream fileStream = new FileInputStream(zipPath.toFile());
         ZipInputStream zipStream = new ZipInputStream(
             new BufferedInputStream(fileStream), StandardCharsets.UTF_8
         )) {
      for (ZipEntry zipEntry = zipStream.getNextEntry(); zipEntry != null; zipEntry = zipStream.getNextEntry()) {
        // Normalizing before startsWith makes an entry such as "../x" resolve outside the folder,
        // so it is skipped.
        Path entryPath = targetDir.resolve(zipEntry.getName()).normalize();
        if (!entryPath.startsWith(targetDir)) {
          continue; // skip entries that would escape the extraction directory
        }
        try (FileOutputStream entryStream = new FileOutputStream(entryPath.toFile())) {
          entryStream.getChannel().transferFrom(Channels.newChannel(zipStream), 0, Long.MAX_VALUE);
        }
      }
    }
  }
}
