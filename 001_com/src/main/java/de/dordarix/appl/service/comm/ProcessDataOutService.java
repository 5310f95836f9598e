package de.dordarix.appl.service.comm;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.State;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * Service for {@link #master master}-{@link MasterCommunication#setPdOut(byte[]) access} to process data-out.
 * <p>
 * {@link #restart Restart} {@link Task} to perform a {@linkplain #newProcessDataOut new value shall be set} to process
 * data-out.
 */
public class ProcessDataOutService extends AbstractService<Void> {

    @Inject
    MasterCommunication master;

    private byte[] newProcessDataOut;

    /**
     * The length is checked only when assertions are enabled (at most 32 bytes). The copy keeps
     * later changes by the caller from reaching a pending task.
     */
    public void restart(byte... outData) {
        // ensure that the length is valid
        assert outData.length <= 32;
        newProcessDataOut = Arrays.copyOf(outData, outData.length);
        super.restart();
    }

    @Override
    protected Task<Void> createTask() {
        // Captured at task creation, so a later restart does not change a running task.
        final byte[] bytes = newProcessDataOut;
        return new Task<>() {
            @Override
            protected Void call() throws IOException, InterruptedException {
                // allow setting process data-out only in state OPERATE
                if (!Objects.equals(master.getStatus().state(), de.dordarix.comm.zalradex.State.OPERATE)) {
                    return null;
                }
                // set value or set no value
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
