/*
 * Downloads a device's IODD archive from a web service into a new temporary folder, unpacks it
 * there and returns the path of the XML named after the archive. The URL is built from the vendor
 * id, device id and protocol version captured at restart. A non-200 response gives an empty
 * result, and I/O errors become a localized failure. Every folder created is recorded in a static
 * set shared by all instances, so deleteIfDownload removes only folders that this service
 * produced.
 */
package de.dordarix.appl.service;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.comm.zalradex.Version;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.concurrent.Task;

import javax.inject.Inject;
import javax.inject.Named;

public class IoddFinderService extends AbstractService<Optional<Path>> {
  /**
   * Concurrent set, because tasks add to it on worker threads while deletion may happen elsewhere.
   */
  private static final Set<Path> DOWNLOAD_DIRS = ConcurrentHashMap.newKeySet();

  @Inject @Named("app.ioddarchive")
  String ioddArchiveUrlFormat;

  @Inject @Named("app.key")
  String ioddArchiveAccessKey;

  private DataChannel.DeviceInfo deviceInfo;

  /**
   * Empty until restart has been called.
   */
  public Optional<DataChannel.DeviceInfo> getDeviceInfo() {
    return Optional.ofNullable(deviceInfo);
  }

  /**
   * Deletes the folder of a downloaded IODD, if the given path is one.
   */
  public static void deleteIfDownload(Path filePath) {
    // remove both checks and claims the folder, so a second call for the same folder, or a path
    // without a parent, does nothing.
    if (Objects.isNull(filePath.getParent()) || !DOWNLOAD_DIRS.remove(filePath.getParent())) {
      return;
    }
    try (Stream<Path> paths = Files.walk(filePath.getParent())) {
      // Reverse order visits children before their folders, since a folder can only be deleted
      // once empty.
      paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    } catch (IOException ignored) {
      // leave it to the system's temp folder cleanup
    }
  }

  public void restart(DataChannel.DeviceInfo deviceInfo) {
    this.deviceInfo = Objects.requireNonNull(deviceInfo);
    super.restart();
  }

  @Override
  protected Task<Optional<Path>> createTask() {
    DataChannel.DeviceInfo deviceInfo = this.deviceInfo;
    // Only Version.V11 maps to "1.1"; every other version is sent as "1.0".
    String protoVersion = Objects.equals(deviceInfo.getVersion(), Version.V11) ? "1.1" : "1.0";
    return new Task<Optional<Path>>() {
      { updateTitle(String.format(
            "i18n|gui.ioddfinder.title|%s|%s|%s", deviceInfo.getVendorId(), deviceInfo.getDeviceId(), protoVersion)
      ); }

      @Override
      protected Optional<Path> call() throws Exception {
        // The format string receives vendor id, device id and protocol version, in that order.
        HttpURLConnection connection = (HttpURLConnection) URI.create(
            String.format(
                ioddArchiveUrlFormat,
                deviceInfo.getVendorId(), deviceInfo.getDeviceId(), protoVersion
            )
        ).toURL().openConnection();
        connection.setRequestProperty("X-API-KEY", ioddArchiveAccessKey);
        try {
          // A non-200 answer means no IODD is available, which is reported as empty rather than as
          // an error.
          if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return Optional.empty();
          }
          // Keeps the non-blank text after "filename=", so "attachment; filename=dev.zip" gives
          // "dev.zip".
          String fileName = connection.getHeaderField("Content-Disposition").replaceFirst(".*filename=(\\S+)", "$1");
          // Registered before anything is written into it, so deleteIfDownload can still remove it
          // after a later failure.
          Path targetDir = Files.createTempDirectory("").normalize();
          DOWNLOAD_DIRS.add(targetDir);
          Path filePath = targetDir.resolve(fileName).normalize();
          // A name that resolves anywhere but directly inside the new folder, such as "../dev.zip"
          // or "sub/dev.zip", aborts the download.
          if (!targetDir.equals(filePath.getParent())) {
            throw new IOException(fileName);
          }
          try (ReadableByteChannel byteChannel = Channels.newChannel(
              connection.getInputStream()
          ); FileOutputStream fileStream = new FileOutputStream(filePath.toFile())) {
            fileStream.getChannel().transferFrom(
              byteChannel, 0, Long.MAX_VALUE
            );
          }
          extractZip(filePath);
          // Swaps the last extension for .xml, so "dev.zip" becomes "dev.xml" in the same folder.
          return Optional.of(
              filePath.resolveSibling(
                  filePath.getFileName().toString().replaceFirst("[.][^.]+$", ".xml")
              )
          );
        } catch (IOException cause) {
          // Only IOExceptions get the localized wrapper; other exceptions propagate as they are.
          throw new RuntimeException("i18n|gui.ioddfinder.failed", cause);
        } finally {
          // Runs on every path, including the early empty return.
          connection.disconnect();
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
        // Normalizing before startsWith catches names like "../x" that would land outside the
        // folder.
        Path entryPath = targetDir.resolve(zipEntry.getName()).normalize();
        if (!entryPath.startsWith(targetDir)) {
          continue; // skip entries that would escape the extraction directory
        }
        try (FileOutputStream entryStream = new FileOutputStream(entryPath.toFile())) {
          // Reading from the zip stream stops at the end of the current entry, so each file gets
          // only its own bytes.
          entryStream.getChannel().transferFrom(Channels.newChannel(zipStream), 0, Long.MAX_VALUE);
        }
      }
    }
  }
}
