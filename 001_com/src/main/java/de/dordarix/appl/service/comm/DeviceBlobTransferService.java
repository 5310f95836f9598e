package de.dordarix.appl.service.comm;

import de.dordarix.appl.ApplicationException;
import de.dordarix.appl.blob.Command;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.datatype.IntegerDatatype;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.mixin.BlobMixin;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduException;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * This class implements a background service to transfer some binary large object (BLOB) to/from a device.<br>
 * A positive channel id starts a "write" procedure, a negative one a "read" procedure.<br>
 * <p>
 * On success the feedback {@link Consumer} is called with a {@code null} object. At transfer errors the
 * {@link ApplicationException}, {@link InterruptedException} or {@link IsduException} which stopped the transfer
 * is provided via the same feedback {@link Consumer}, unless the task was cancelled.<br>
 * The feedback {@link Consumer} will be called in the JavaFX application thread
 * context in order to ensure a direct access to application's GUI.<br>
 * It is possible to monitor the current progress of BLOB transmission via {@link #progressProperty()}.<br>
 * At "read" procedure the bytes read so far are provided as an observable object (see {@link #readBytesProperty()}
 * for details).<br>
 */
/*
 * The consistency of transfer data is provided with CRC32K hash.
 * At "write" procedure the CRC32K is sent to the device, at "read" procedure it is compared with the one read from the device.
 */
public class DeviceBlobTransferService extends AbstractService<Void> implements BlobMixin {

//==================================================================================================================================
//  Constants
//==================================================================================================================================

  /** The seed value to initialize crc32k with. */
  private static final int INITIAL_CRC_SEED = 0;

//==================================================================================================================================
//  Attributes
//==================================================================================================================================

  @Inject
  MasterCommunication master;

  /** The BLOB channel; positive for "write" procedure, negative for "read" procedure. */
  private int channelId;

  /** The new data to be written to the device. */
  private byte[] bytesToWrite;

  /** The feedback callback to be informed about the result of current run of a task. */
  private SoftReference<Consumer<? super Exception>> feedback = new SoftReference<>(null);

  /**
   * Property to present to outside world each piece of data which was already read at "read" procedure.<br>
   * The property changes its value each time when some new bytes were read,<br>
   * together with the instant of this update.
   */
  private final ReadOnlyObjectWrapper<Pair<Instant,byte[]>> readBytesWrapper = new ReadOnlyObjectWrapper<>();

//==================================================================================================================================
//  API
//==================================================================================================================================

  /**
   * Returns access point to the IO-Link Master from which data will be read/stored.
   *
   * @return MasterCommunication instance.
   */
  @Override
  public MasterCommunication getMasterCommunication() {
    return master;
  }

  /**
   * Returns property to present to outside world each piece of data which was already read at "read" procedure.<br>
   * The property will be updated each time when some new bytes were read,<br>
   * together with the instant of this update.
   *
   * @return Read-only property to monitor current state of received bytes.
   */
  public ReadOnlyObjectProperty<Pair<Instant,byte[]>> readBytesProperty() {
    return readBytesWrapper.getReadOnlyProperty();
  }
  
  /**
   * Runs the service to write data to a device.
   *
   * @param channelId Positive BLOB channel where data will be stored.
   * @param bytes New content to be written to the device.
   * @param consumer Optional feedback to be run upon complete the service.
   */
  public void restart(int channelId, byte[] bytes, Consumer<? super Exception> consumer) {
    assert channelId > 0 && bytes.length != 0;

    this.channelId = channelId;
    bytesToWrite = Arrays.copyOf(bytes, bytes.length);
    feedback = new SoftReference<>(consumer);
    super.restart();
  }

  /**
   * Runs the service to obtain data from a device.
   *
   * @param channelId Negative BLOB channel from which data will be obtained.
   * @param consumer Optional feedback to be run upon complete the service.
   */
  public void restart(int channelId, Consumer<? super Exception> consumer) {
    assert channelId < 0;
    this.channelId = channelId;
    bytesToWrite = new byte[0];
    feedback = new SoftReference<>(consumer);
    super.restart();
  }

  /**
   * @inheritDoc
   */
  @SuppressWarnings({"Convert2Lambda","SameParameterValue"})
  @Override
  protected Task<Void> createTask() {
    /*
     * Remember the service parameters to create the returned value of this method
     * thus preventing possible harmful changes while its executing.
     */
    final int taskChannelId = channelId;
    final byte[] taskBytesToWrite = bytesToWrite;
    final boolean isTaskToWriteBlob = isWriteRequest();
    final Consumer<? super Exception> taskFeedback = feedback.get();

    return new Task<Void>() {
      @SuppressWarnings("DataFlowIssue")
      @Override
      protected Void call() throws ConverterException, IOException {
        try {
          int bytesReady = 0,
              crcState = INITIAL_CRC_SEED;

          // Focus to the BLOB to be transmitted
          blobRunCommand(Command.START, new IntegerDatatype(16).reconvert(BigDecimal.valueOf(taskChannelId)));

          // Evaluate target BLOB size and create the buffer. Write/Read all data
          if (isTaskToWriteBlob) {
            Pair<Integer,Integer> info = blobInfoWrite();

            Pair<byte[],Boolean> result = new Pair<>(null, false);
            if (taskBytesToWrite.length <= info.getKey()) {
              for (int segment = 0; !result.getValue(); ++segment) {
                updateProgress(bytesReady, taskBytesToWrite.length);
                // Write bytes and continue if only a part of them were received
                result = blobWriteSegment((byte) (segment % 16), info.getValue(), bytesReady, taskBytesToWrite);
                // Update current CRC32K state of the data, collected at actual session
                crcState = blobCrc32k(result.getKey(), crcState);
                // Remember the positive number of bytes which were received this time
                bytesReady += result.getKey().length;
              }
              updateProgress(bytesReady, taskBytesToWrite.length);
            }
            else {
              throw new ApplicationException(String.format("i18n|gui.service.blob.size|%d|%d", info.getKey(), taskBytesToWrite.length));
            }
            // Send the locally calculated CRC32K of the written data to the device
            blobWriteCrc(Integer.toUnsignedLong(crcState));
          }
          else {
            int blobSize = blobInfoRead();
            byte[] readBuffer = new byte[blobSize];

            Pair<byte[],Boolean> result = new Pair<>(null, false);
            for (int segment = 0; !result.getValue(); ++segment) {
              updateProgress(bytesReady, blobSize);
              // Read bytes and continue if only a part of the buffer was send
              result = blobReadSegment((byte) (segment % 16), blobSize-bytesReady);
              // Copy received bytes and update CRC32K state of the data, collected during actual session
              System.arraycopy(result.getKey(), 0, readBuffer, bytesReady, result.getKey().length);
              crcState = blobCrc32k(result.getKey(), crcState);
              // Remember the positive number of bytes which were send this time and provide them to outside
              bytesReady += result.getKey().length;
              byte[] received = Arrays.copyOf(readBuffer, bytesReady);
              Platform.runLater(() -> {
                readBytesWrapper.set(new Pair<>(Instant.now(), received));
              });
            }
            updateProgress(bytesReady, blobSize);
            // Compare the CRC32K read from the device with the locally calculated one
            if (Integer.toUnsignedLong(crcState) != blobReadCrc())
              throw new ApplicationException("i18n|gui.service.blob.crc");
          }

          // Report IOLM that the BLOB transmission was complete successfully
          blobRunCommand(Command.FINISH);

          // Fire feedback if required
          if (Objects.nonNull(taskFeedback))
            Platform.runLater(() -> taskFeedback.accept(null));
        }
        // Catch specific exceptions to interrupt the current run with reason further in GUI
        catch (ApplicationException | InterruptedException | IsduException ex) {
          Exceptions.ignore(() -> blobRunCommand(Command.ABORT));
          if (Objects.nonNull(taskFeedback) && !isCancelled())
            Platform.runLater(() -> taskFeedback.accept(ex));
        }
        finally {
          updateProgress(0.0, Double.MAX_VALUE);
        }
        return null;
      }
    };
  }

  /**
   * Checks how this service was started.
   *
   * @return {@code true} if it was run as 'write' request or {@code false} otherwise.
   */
  private boolean isWriteRequest() {
    return channelId > 0;
  }

  /**
   * Checks how this service was started.
   *
   * @return {@code true} if it was run as 'read' request or {@code false} otherwise.
   */
  @SuppressWarnings("unused")
  private boolean isReadRequest() {
    return channelId < 0;
  }
}
