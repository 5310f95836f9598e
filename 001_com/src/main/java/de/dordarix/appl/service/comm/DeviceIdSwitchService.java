/*
 * Writes a vendor and device identity to the device through the master, as a background task;
 * callers set both ids with restart(int, int).
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.io.IOException;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * {@link DeviceIdSwitchService} applies a configured vendor and device identity.
 */
public class DeviceIdSwitchService extends AbstractService<Void> {

   @Inject
   MasterCommunication master;
   private int         vendorId;
   private int         deviceId;

   public void restart(int vendorId, int deviceId) {
      this.vendorId = vendorId;
      this.deviceId = deviceId;
      super.restart();
   }

   @Override
   protected Task<Void> createTask() {
      return new Task<Void>() {

         // Captured when the task is built, so a restart while it runs leaves this task's ids
         // unchanged.
         final int vendorId = DeviceIdSwitchService.this.vendorId;
         final int deviceId = DeviceIdSwitchService.this.deviceId;

         @Override
         protected Void call() throws IOException {
            // An IOException from this call fails the task.
            master.applyConfiguredDeviceIdentity(vendorId, deviceId);
            return null;
         }

      };
   }
}
