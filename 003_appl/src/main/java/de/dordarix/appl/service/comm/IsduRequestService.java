/*
 * Runs one batch of ISDU writes or reads over the injected master connection as a background
 * JavaFX task and reports the outcome through read-only properties and an optional write callback.
 * A restart overload stores either write parameters or read indices together with the attributes,
 * then restarts the service. Each overload clears both lists first, so at most one of them is
 * filled. createTask snapshots that state for the task, which, when block parameters are
 * supported, wraps the transfers in start and end or store commands. It posts every result and
 * error back to the FX thread with Platform.runLater.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduCommand;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * provides alternative simplified isdu read/write functionality for applications
 */
public class IsduRequestService extends AbstractService<Void> {

    @Inject
    MasterCommunication master;

    /**
     * Replaced by each restart; the default has every flag false, so no block or data storage
     * commands are sent.
     */
    private Attributes attributes = new Attributes();
    /**
     * Each entry is ((index, subIndex), data), the same shape that isdu builds.
     */
    private final List<Pair<Pair<Integer, Integer>, byte[]>> paramsToWrite = new ArrayList<>();
    /**
     * Held softly, so if the caller keeps no other reference the feedback may be collected and
     * then no callback fires.
     */
    private SoftReference<WriteFeedback> writeFeedback = new SoftReference<>(null);
    private final List<Integer> paramsToRead = new ArrayList<>();

    /**
     * Set once per distinct written index after a write batch succeeds.
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Integer>> lastWriteIsduIndexWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * Receives every read result (subIndex 0) and every successfully written parameter.
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>> lastReadWriteParameterWrapper = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionWrapper = new ReadOnlyObjectWrapper<>();

    /**
     * Example: isdu(0x10, 0, data) gives ((16, 0), data).
     */
    static public Pair<Pair<Integer, Integer>, byte[]> isdu(int index, int subIndex, byte[] data) {
        return new Pair<>(new Pair<>(index, subIndex), data);
    }

    /**
     * The task sets these properties only through Platform.runLater, so listeners run on the FX
     * application thread.
     */
    public ReadOnlyObjectProperty<Pair<Instant, Integer>> lastWriteIsduIndexProperty() {
        return lastWriteIsduIndexWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>> lastReadWriteParameterProperty() {
        return lastReadWriteParameterWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionProperty() {
        return lastReadIsduExceptionWrapper.getReadOnlyProperty();
    }

    /**
     * restart ISDU write request, use this method for ISDU parameters with more than 1 byte
     * or to provide e.g. NULL values
     *
     * @param params    each pair key is index/subindex, part of isdu parameter to write
     * @param feedback  callback (event based), informs which pairs are written (index/subindex) and/or error (exception)
     * @param attribute must be in agreement with corresponding dictionary entry (provides default ISDU on-req data behavior)
     */
    public void restart(Iterable<Pair<Pair<Integer, Integer>, byte[]>> params, WriteFeedback feedback, Attributes attribute) {
        clearAllParams();
        params.forEach(param -> {
            // These checks run only when assertions are enabled: index 0..0xFFFF, subindex
            // 0..0xFF, at most 232 data bytes.
            assert param.getKey().getKey() >= 0x0000 && param.getKey().getKey() <= 0xFFFF;
            assert param.getKey().getValue() >= 0x00 && param.getKey().getValue() <= 0xFF;
            assert param.getValue().length <= 232;
            paramsToWrite.add(param);
        });
        // A null attribute throws NullPointerException here, before the service restarts.
        this.attributes = Objects.requireNonNull(attribute);
        writeFeedback = new SoftReference<>(feedback);
        // Service.restart cancels a running task and starts a new one built by createTask.
        super.restart();
    }

    /**
     * restart ISDU read request
     *
     * @param indices part of isdu parameter to read
     */
    public void restart(int... indices) {
        // Uses default attributes, so no UPLOAD_START/UPLOAD_END bracketing.
        restart(IntStream.of(indices).boxed().toList(), new Attributes());
    }

    public void restart(Iterable<Integer> indices) {
        restart(indices, new Attributes());
    }

    public void restart(Iterable<Integer> indices, Attributes attribute) {
        clearAllParams();
        this.attributes = Objects.requireNonNull(attribute);
        indices.forEach(index -> {
            paramsToRead.add(index.intValue());
        });
        super.restart();
    }

    @Override
    protected Task<Void> createTask() {
        // Copies taken here stay fixed for the task even if restart changes the fields while it
        // runs.
        final boolean isWriteRequest = isWriteRequest();
        final boolean isReadRequest = isReadRequest();
        final Attributes attributes = this.attributes;
        final List<Pair<Pair<Integer, Integer>, byte[]>> paramsToWrite = new ArrayList<>(this.paramsToWrite);
        final var writeFeedback = this.writeFeedback.get();
        final List<Integer> paramsToRead = new ArrayList<>(this.paramsToRead);
        return new Task<>() {
            @Override
            protected Void call() throws IOException, InterruptedException {
                // Tracks the parameter in progress for error reports; -1 means the failure is not
                // tied to one parameter.
                var index = -1;
                var subIndex = -1;
                try {
                    if (attributes.isBlockParameterSupport() && isWriteRequest) {
                        master.isduCommand(IsduCommand.DOWNLOAD_START);
                    } else if (attributes.isBlockParameterSupport() && isReadRequest) {
                        master.isduCommand(IsduCommand.UPLOAD_START);
                    }
                    if (isWriteRequest) {
                        for (var parameter : paramsToWrite) {
                            index = parameter.getKey().getKey();
                            subIndex = parameter.getKey().getValue();
                            // The byte cast keeps the bit pattern, so subindex 200 is passed as
                            // -56.
                            master.isduWrite(index, (byte) subIndex, parameter.getValue());
                        }
                    } else {
                        for (var readIndex : paramsToRead) {
                            index = readIndex; // remembered for the error path
                            final var data = master.isduRead(index);
                            // Read results are always published with subindex 0.
                            Platform.runLater(() -> lastReadWriteParameterWrapper.set(new Pair<>(Instant.now(), isdu(readIndex, 0, data))));
                        }
                    }
                    // Reset so that a failure in the closing commands below is reported as index
                    // -1.
                    index = -1;
                    subIndex = -1;
                    // Without block mode but with data storage enabled, a write batch is followed
                    // by DOWNLOAD_STORE. The exception is a single SYSTEM_COMMAND write whose
                    // first byte falls between the DEVICE_RESET and RESTORE_FACTORY_SETTINGS
                    // subindices. Any failure of that store is ignored.
                    if (!attributes.isBlockParameterSupport() && attributes.isDataStorageSupport() && attributes.isDataStorageEnable() && isWriteRequest) {
                        if (paramsToWrite.size() != 1 || paramsToWrite.getFirst().getKey().getKey() != IsduIndex.SYSTEM_COMMAND.getValue()
                                || paramsToWrite.getFirst().getValue()[0] < IsduCommand.DEVICE_RESET.getSubIndex() || paramsToWrite.getFirst().getValue()[0] > IsduCommand.RESTORE_FACTORY_SETTINGS.getSubIndex()) {
                            Exceptions.ignore(() -> master.isduCommand(IsduCommand.DOWNLOAD_STORE));
                        }
                    } else if (attributes.isBlockParameterSupport() && isWriteRequest) {
                        // Block writes end with DOWNLOAD_STORE when data storage is enabled,
                        // otherwise with DOWNLOAD_END.
                        master.isduCommand(attributes.isDataStorageSupport() && attributes.isDataStorageEnable() ? IsduCommand.DOWNLOAD_STORE : IsduCommand.DOWNLOAD_END);
                    } else if (attributes.isBlockParameterSupport() && isReadRequest) {
                        master.isduCommand(IsduCommand.UPLOAD_END);
                    }
                    // Runs only after the closing command succeeded, so a failed batch publishes
                    // no write events.
                    if (isWriteRequest) {
                        final Set<Integer> indices = new HashSet<>();
                        for (var parameter : paramsToWrite) {
                            // Example: writes (0x40,1), (0x40,2), (0x41,0) give index events 0x40
                            // and 0x41 but three parameter events.
                            if (indices.add(parameter.getKey().getKey())) {
                                Platform.runLater(() -> lastWriteIsduIndexWrapper.set(new Pair<>(Instant.now(), parameter.getKey().getKey())));
                            }
                            Platform.runLater(() -> lastReadWriteParameterWrapper.set(new Pair<>(Instant.now(), parameter)));
                        }
                        // (-1, -1, null) tells the caller that the whole batch succeeded.
                        if (Objects.nonNull(writeFeedback)) Platform.runLater(() -> writeFeedback.accept(-1, -1, null));
                    }
                } catch (IsduException e) {
                    // Closes the block transfer on a best-effort basis; errors from the closing
                    // command are ignored.
                    if (isReadRequest && attributes.isBlockParameterSupport()) {
                        Exceptions.ignore(() -> master.isduCommand(IsduCommand.UPLOAD_END));
                    }
                    if (isWriteRequest) {
                        if (attributes.isBlockParameterSupport()) {
                            Exceptions.ignore(() -> master.isduCommand(IsduCommand.DOWNLOAD_END));
                        }
                        if (Objects.nonNull(writeFeedback)) {
                            // Copied into final locals because the lambda needs effectively final
                            // values.
                            final var finalIndex = index;
                            final var finalSubIndex = subIndex;
                            Platform.runLater(() -> writeFeedback.accept(finalIndex, finalSubIndex, e));
                        }
                    } else if (isReadRequest && index != -1) {
                        final var finalIndex = index;
                        Platform.runLater(() -> lastReadIsduExceptionWrapper.set(new Pair<>(Instant.now(), new Pair<>(finalIndex, e))));
                    } else if (isReadRequest) {
                        for (var readIndex : paramsToRead) {
                            Platform.runLater(() -> lastReadIsduExceptionWrapper.set(new Pair<>(Instant.now(), new Pair<>(readIndex, e))));
                        }
                    }
                }
                return null;
            }
        };
    }

    private boolean isWriteRequest() {
        return !paramsToWrite.isEmpty();
    }

    private boolean isReadRequest() {
        return !paramsToRead.isEmpty();
    }

    private void clearAllParams() {
        paramsToWrite.clear();
        paramsToRead.clear();
    }

    /**
     * Called on the FX thread, either with the failing index, subindex and exception or with (-1,
     * -1, null) on success.
     */
    @FunctionalInterface
    public interface WriteFeedback {
        void accept(int index, int subIndex, IsduException e);
    }

    /**
     * Chooses which framing commands the task sends around a batch.
     */
    public record Attributes(boolean isBlockParameterSupport, boolean isDataStorageSupport,
                             boolean isDataStorageEnable) {
        public Attributes() {
            this(false, false, false);
        }
    }
}
