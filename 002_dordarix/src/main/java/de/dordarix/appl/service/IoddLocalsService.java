package de.dordarix.appl.service;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.format.EntityLoaderRepository;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.settings.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.inject.Inject;

public class IoddLocalsService extends AbstractService<Optional<Path>> {
  @Inject Settings settings;

  @Inject EntityLoaderRepository<DeviceEntity> repository;

  private DataChannel.DeviceInfo deviceInfo;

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
        List<Pair<Path, LocalDate>> files = new ArrayList<>();
        for (Path toScanPath : settings.getIoddDirectories()) {
          if (!Files.exists(toScanPath)) {
            continue;
          }
          try (Stream<Path> filesStream = Files.walk(toScanPath)) {
            files.addAll(
                filesStream
                    .filter(repository::isSuitable)
                    .map(filePath -> extractReleaseDateIfCorrespond(filePath, deviceInfo)).filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList())
            );
          }
        }
        if (files.isEmpty()) {
          return Optional.empty();
        }
        return files.stream().max(Comparator.comparing(Pair::getValue)).map(Pair::getKey);
      }
    };
  }

  private Optional<Pair<Path, LocalDate>> extractReleaseDateIfCorrespond(Path filePath, DataChannel.DeviceInfo deviceInfo) {
    return IoddChecker.extractVersionIfCorrespond(filePath, deviceInfo)
        .map(filePathWithResult -> new Pair<>(filePath, filePathWithResult.getValue()));
  }
}
