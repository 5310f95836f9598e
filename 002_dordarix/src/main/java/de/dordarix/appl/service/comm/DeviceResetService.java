/*
 * Asks the master to reset the attached device by sending the DEVICE_RESET ISDU command through
 * Exceptions.ignore, then sleeps 1000 ms on the task's thread, so the task completes only one
 * second after the command was issued.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduCommand;

import javafx.concurrent.Task;

import javax.inject.Inject;

public class DeviceResetService extends AbstractService<Void> {

    @Inject
    MasterCommunication master;

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                Exceptions.ignore(() -> master.isduCommand(IsduCommand.DEVICE_RESET));

                Thread.sleep(1000);
                return null;

            }
        };
    }

}
