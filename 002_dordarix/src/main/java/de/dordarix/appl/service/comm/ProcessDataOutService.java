/*
 * Sends output process data to the master on a background task, but only while the master reports
 * OPERATE. In any other state the submitted bytes are dropped without error.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.State;

import java.util.Arrays;
import java.util.Objects;

import javafx.concurrent.Task;

import javax.inject.Inject;

public class ProcessDataOutService extends AbstractService<Void> {

    @Inject
    MasterCommunication master;

    private byte[] newProcessDataOut;

    /**
     * neue PDOut-Daten übernehmen und senden; leere Daten setzen PDOut ungültig
     *
     * @param processDataOut zu sendende PDOut-Daten (bis 32 Byte)
     */
    public void restart(byte... processDataOut) {
        assert processDataOut.length <= 32;
        // Copied so that a caller reusing its array cannot change the bytes queued for sending.
        // The length assertion holds only when assertions are enabled.
        newProcessDataOut = Arrays.copyOf(processDataOut, processDataOut.length);

        super.restart();
    }

    @Override
    protected Task<Void> createTask() {
        // Captured when the task is created, so a later restart with new data does not change what
        // this task sends.
        final var bytes = newProcessDataOut;

        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                if (!Objects.equals(master.getStatus().state(), State.OPERATE)) {
                    return null;
                }

                if (bytes.length != 0) {
                    master.setPdOut(bytes);
                } else {
                    master.invalidatePdOut();
                }

                return null;
            }
        };
    }

}
