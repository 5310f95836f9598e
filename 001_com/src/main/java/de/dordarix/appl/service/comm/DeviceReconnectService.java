/*
 * Makes the device run again without closing the data link: it sets inactive mode, waits 500 ms,
 * then requests automatic mode.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.Mode;
import de.dordarix.comm.zalradex.State;

import java.io.IOException;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * {@link DeviceReconnectService} used to reactivate device without close the data-link.
 */
public class DeviceReconnectService extends AbstractService<Void> {

   @Inject
   MasterCommunication master;

   @Override
   protected Task<Void> createTask() {
      return new Task<Void>() {

         @Override
         protected Void call() throws IOException, InterruptedException {
            // trigger device reconnect
            master.setOperationMode(Mode.INACTIVATE, de.dordarix.comm.zalradex.State.INACTIVE);
            Thread.sleep(500);
            // Reached only when the inactivate call did not throw; an IOException there fails the
            // task before AUTO is ever requested.
            master.setOperationMode(Mode.AUTO);
            return null;
         }
      };
   }

}
