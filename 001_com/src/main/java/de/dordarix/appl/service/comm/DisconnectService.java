package de.dordarix.appl.service.comm;

import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.Mode;

import java.io.IOException;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * {@link DisconnectService} used to deactivate the device and close the connection to the master.
 */
public class DisconnectService extends AbstractService<Void> {

   @Inject
   MasterCommunication master;

   @Override
   protected Task<Void> createTask() {
      return new Task<Void>() {

         @Override
         protected Void call() throws IOException {
            // Does nothing when there is no connection.
            if( !master.isConnected() ) {
               return null;
            }
            // trigger a deactivate before disconnect
            Exceptions.<Boolean> ignore(() -> {
               master.setOperationMode(Mode.INACTIVATE);
            });
            master.disconnect();
            return null;
         }
      };
   }

}
