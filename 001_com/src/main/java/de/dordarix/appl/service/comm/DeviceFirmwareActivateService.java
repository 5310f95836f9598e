/*
 * Activates a firmware chunk on the device as a background JavaFX task in two polled phases. First
 * it repeats the activate command while the ignore wrapper yields true, then it polls the boot
 * mode check while that yields true. Each phase stops after the retry budget, sending a device
 * reset before it throws. The outcome goes to the caller's consumer on the FX thread: null on
 * success, the ApplicationException on failure. Start it with restart(int, Consumer) so the budget
 * and the consumer are set.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.ApplicationException;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.mixin.BootModeMixin;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduCommand;

import java.lang.ref.SoftReference;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * {@link DeviceFirmwareActivateService} activates the current chunk. Therefore sends the activate command and waits until the boot mode flag is cleared.
*/
public class DeviceFirmwareActivateService extends AbstractService<Void> implements BootModeMixin {

   /**
    * Pause between attempts, and after the reset sent by a phase that gives up.
    */
   private static final int                           WAITING_TIMEOUT_IN_MSEC = 1000;

   @Inject
   MasterCommunication                                master;

   private int                                        activationRetryCounter;
   /**
    * Held softly, so the consumer can be collected; the task then sees null and reports nothing.
    */
   private SoftReference<Consumer<? super Exception>> feedback               = new SoftReference<>(null);

   @Override
   public MasterCommunication getMasterCommunication() {
      return master;
   }

   public void restart(int activationRetryCounter, Consumer<? super Exception> feedback) {
      // activate procedure takes several retries, at least 3
      this.activationRetryCounter = Math.max(FirmwareEntity.ACTIVATION_RETRY_BY_DEFAULT, activationRetryCounter);
      this.feedback = new SoftReference<>(feedback);
      super.restart();
   }

   @Override
   protected Task<Void> createTask() {
      return new Task<Void>() {

         // Both values are copied when the task is built, so a later restart does not change a
         // running task.
         final int                         activationRetryCounter = DeviceFirmwareActivateService.this.activationRetryCounter;
         final Consumer<? super Exception> feedback               = DeviceFirmwareActivateService.this.feedback.get();

         @Override
         protected Void call() throws InterruptedException {
            try {
               // activate loaded chunk
               for (int retries = 0; Exceptions.<Boolean> ignore(() -> {
                  master.isduCommand(IsduCommand.BM_ACTIVATE);
               }); retries++) {
                  // circuit breaker
                  if (retries >= activationRetryCounter) {
                     Exceptions.<Boolean> ignore(() -> {
                        master.isduCommand(IsduCommand.DEVICE_RESET);
                     });
                     Thread.sleep(WAITING_TIMEOUT_IN_MSEC);
                     throw new ApplicationException("i18n|gui.service.fw-update.activate");
                  }
                  // With a budget of 3, the command is sent up to 4 times with 3 waits of 1000 ms,
                  // then the reset and the exception follow.
                  Thread.sleep(WAITING_TIMEOUT_IN_MSEC);
               }

               // check boot mode flag
               for (int retries = 0; Exceptions.<Boolean> ignore(() -> isBootModeActive(), true); retries++) {
                  // circuit breaker
                  if (retries >= activationRetryCounter) {
                     Exceptions.<Boolean> ignore(() -> {
                        master.isduCommand(IsduCommand.DEVICE_RESET);
                     });
                     Thread.sleep(WAITING_TIMEOUT_IN_MSEC);
                     throw new ApplicationException("i18n|gui.service.fw-update.fallback");
                  }
                  Thread.sleep(WAITING_TIMEOUT_IN_MSEC);
               }

               // A null argument tells the consumer the activation succeeded.
               if (Objects.nonNull(feedback)) {
                  Platform.runLater(() -> feedback.accept(null));
               }
            }
            catch (ApplicationException ex) {
               // Only ApplicationException reaches the consumer; an InterruptedException from a
               // sleep ends the task without calling it.
               if (Objects.nonNull(feedback)) {
                  Platform.runLater(() -> feedback.accept(ex));
               }
            }
            return null;
         }

      };
   }

}
