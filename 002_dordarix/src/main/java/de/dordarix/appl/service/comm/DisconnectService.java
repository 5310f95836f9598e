/*
 * Ends the link to the master. With no connection the task returns at once and makes no further
 * call. Otherwise it first tries to switch the operation mode to INACTIVATE through
 * Exceptions.ignore and only then disconnects.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.Mode;

import javafx.concurrent.Task;

import javax.inject.Inject;

public class DisconnectService extends AbstractService<Void> {

    @Inject
    MasterCommunication master;

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                if (!master.isConnected()) {
                    return null;
                }

                Exceptions.ignore(() -> {
                    master.setOperationMode(Mode.INACTIVATE);
                });

                master.disconnect();

                return null;
            }
        };
    }

}
