package de.dordarix.appl.service.comm;

import de.dordarix.appl.ApplicationException;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.mixin.BootModeMixin;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduCommand;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * This class implements a background service to unlock the boot mode at device.<br>
 * Upon unlocking process terminated successfully (or if the boot mode is already active)
 * the feedback {@link Consumer} is called with a {@code null} object.<br>
 * If unlocking fails the {@link ApplicationException} or {@link IsduException} which caused it
 * will be provided via the same feedback {@link Consumer}.<br>
 * The feedback {@link Consumer} will be called in the JavaFX application thread
 * context in order to ensure a direct access to application's GUI.<br>
 */
public class DeviceBootModeUnlockService extends AbstractService<Void> implements BootModeMixin {

//==================================================================================================================================
//  Constants
//==================================================================================================================================

  /** IsduCommands which are sent in this order for unlocking the boot mode. */
  private static final IsduCommand[] UNLOCK_SEQUENCE = new IsduCommand[] {
      IsduCommand.BM_UNLOCK_S,IsduCommand.BM_UNLOCK_F,IsduCommand.BM_UNLOCK_T,IsduCommand.BM_UNLOCK_F,IsduCommand.BM_UNLOCK_F,IsduCommand.BM_UNLOCK_F,
      IsduCommand.BM_UNLOCK_F,IsduCommand.BM_UNLOCK_T,IsduCommand.BM_UNLOCK_F
  };
  
  /** Period in milliseconds for waiting to success unlocking process. */
  private static final int WAITING_TIMEOUT_IN_MSEC = 1000;
  
  /** Number of attempts to check whether the Boot Mode is locked or not. */
  private static final int WAITING_ATTEMPTS = 3;

//==================================================================================================================================
//  Attributes
//==================================================================================================================================

  @Inject
  MasterCommunication master;

  /** The password to be written for unlocking the boot mode. */
  private byte[] password;

  /** The feedback callback to be informed about the result of current run of a task. */
  private SoftReference<Consumer<? super Exception>> feedback = new SoftReference<>(null);

//==================================================================================================================================
//  API
//==================================================================================================================================

  /**
   * Delivers access point the IO-Link Master from where the device properties are received.
   *
   * @return MasterCommunication instance.
   */
  @Override
  public MasterCommunication getMasterCommunication() {
    // BootModeMixin reaches the device through this instance, for example when checking the boot
    // mode.
    return master;
  }

  /**
   * Runs the service to unlock the boot mode.
   *
   * @param password The password to be written for unlocking the boot mode.
   * @param consumer Optional feedback to be run upon complete the service.
   */
  public void restart(byte[] password, Consumer<? super Exception> consumer) {
    // The password is copied so later changes by the caller have no effect. A null password throws
    // here, before the service restarts.
    this.password = Arrays.copyOf(password, password.length);
    // Held softly, so a consumer with no other reference may be collected, and then no feedback is
    // given.
    feedback = new SoftReference<>(consumer);
    super.restart();
  }

  /**
   * @inheritDoc
   */
  @SuppressWarnings("Convert2Lambda")
  @Override
  protected Task<Void> createTask() {
    return new Task<Void>() {
      // Both values are captured when the task is created. A later restart cannot change what a
      // running task writes or reports.
      final byte[] password = DeviceBootModeUnlockService.this.password;
      final Consumer<? super Exception> feedback = DeviceBootModeUnlockService.this.feedback.get();

      @Override
      protected Void call() throws IOException, InterruptedException {
        try {
          // If the boot mode is already active, the whole sequence is skipped and success feedback
          // is still sent. An IOException from this check fails the task without feedback.
          if (!isBootModeActive()) {
            // Only if a password was specified
            if (password.length != 0) {
              // An empty password means nothing is written before the commands.
              master.isduWrite(IsduIndex.FWUPD_PASSWORD.getValue(), password);
            }
            // Send each part of 'unlock sequence'
            for (IsduCommand unlockPart : UNLOCK_SEQUENCE) {
              // The commands must go out in array order, including the repeated entries.
              master.isduCommand(unlockPart);
            }
            // Check if the unlock sequence was interpreted by the device as successful:
            // 'BOOT MODE' should have value 'true' upon these wait periods
            for (int attempt = 0; !Exceptions.ignore(DeviceBootModeUnlockService.this::isBootModeActive, false); ++attempt) {
              // If 'timeout' reached soft-reset device to unlock messages communication
              if (attempt >= WAITING_ATTEMPTS) {
                // A failing reset is ignored so that the timeout error is what gets reported.
                // During polling, a failed check counts as not active.
                Exceptions.ignore(() -> master.isduCommand(IsduCommand.DEVICE_RESET));
                Thread.sleep(WAITING_TIMEOUT_IN_MSEC);
                // Worst case is four checks and four waits of 1000 ms each, about 4 s, before this
                // error.
                throw new ApplicationException("i18n|gui.service.bootmode.unlock");
              }
              Thread.sleep(WAITING_TIMEOUT_IN_MSEC);
            }
          }
          // Fire feedback if required
          if (Objects.nonNull(feedback))
            Platform.runLater(() -> feedback.accept(null));
        }
        // Catch specific exceptions to interrupt the current run with reason further in GUI
        catch (ApplicationException | IsduException ex) {
          // Fire feedback if required
          if (Objects.nonNull(feedback))
            Platform.runLater(() -> feedback.accept(ex));
        }
        // InterruptedException and IOException are not caught. They fail the task without
        // feedback, while the caught ones are reported even if the task was cancelled.
        return null;
      }
    };
  }
}
