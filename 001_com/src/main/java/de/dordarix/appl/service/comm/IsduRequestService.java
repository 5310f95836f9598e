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
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Service for ISDU {@link #master master}-{@link MasterCommunication#isduWrite(int, byte[]) access}.
 * <p>
 * Restart the {@link Task} with
 * <ul>
 * <li> {@linkplain #restart(Iterable, BiConsumer, Attributes) new values} to write
 * <li> {@linkplain #restart(Iterable, Attributes) indices} to read
 * <li> {@linkplain #restart(int...) indices} to read
 * <li> {@linkplain #restart(Iterable) indices} to read
 * </ul>
 * to perform a write/read request over ISDU of {@linkplain #paramsToWrite new values} or a {@linkplain #paramsToRead
 * read request}.
 * <p>
 * The task handles, in this order:
 * <ul>
 * <li> Start ISDU block transfer, if {@linkplain Attributes#isBlockParameterSupport supported};
 * <li> {@linkplain MasterCommunication#isduWrite(int, byte[]) Write}/
 * {@linkplain MasterCommunication#isduRead(int) Read} ISDU parameters;
 * <li> Store the written parameters in the device, if data storage is supported and enabled and a
 * {@link #isWriteRequest write} has been performed;
 * <li> End ISDU block transfer, if supported.
 * </ul>
 */
public class IsduRequestService extends AbstractService<Void> {

    @Inject
    MasterCommunication master;

    /**
     * Replaced on every restart; the default has all flags false.
     */
    private Attributes attributes = new Attributes();
    private final List<Pair<Integer, byte[]>> paramsToWrite = new ArrayList<>();
    /**
     * Held softly, so the callback can be collected if nothing else references it; the task then
     * sends no write feedback.
     */
    private SoftReference<BiConsumer<Integer, ? super IsduException>> writeFeedback = new SoftReference<>(null);

    private final List<Integer> paramsToRead = new ArrayList<>();

    /**
     * @see #lastWriteIsduIndexProperty()
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Integer>> lastWriteIsduIndexWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * @see #lastReadWriteParameterProperty()
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Pair<Integer, byte[]>>> lastReadWriteParameterWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * @see #lastReadIsduExceptionProperty()
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionWrapper = new ReadOnlyObjectWrapper<>();

    /**
     * @return Timestamped ISDU index of each parameter of a completed write request.
     */
    public ReadOnlyObjectProperty<Pair<Instant, Integer>> lastWriteIsduIndexProperty() {
        return lastWriteIsduIndexWrapper.getReadOnlyProperty();
    }

    /**
     * @return Timestamped index and value of each read result and of each parameter of a completed write request.
     */
    public ReadOnlyObjectProperty<Pair<Instant, Pair<Integer, byte[]>>> lastReadWriteParameterProperty() {
        return lastReadWriteParameterWrapper.getReadOnlyProperty();
    }

    /**
     * @return Timestamped index and exception of a failed read request.
     * @implNote If the failure did not occur while reading a single index, every requested index
     * {@linkplain #restart(Iterable, Attributes) of the read request} is reported with the same exception.
     */
    public ReadOnlyObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionProperty() {
        return lastReadIsduExceptionWrapper.getReadOnlyProperty();
    }

    /**
     * @param parameters Values to be written on ISDU.
     * @param response   Consumer to handle the result; {@code index == -1} indicates completed ISDU transfer
     *                   (the exception is {@code null}).
     * @param attr       User-configuration of ISDU transfer specialty.
     */
    public void restart(Iterable<Pair<Integer, byte[]>> parameters, BiConsumer<Integer, ? super IsduException> response, Attributes attr) {
        // Both lists are cleared first so that a request is either a write or a read. If both were
        // filled, createTask would treat it as a write.
        clearAllParams();
        for (Pair<Integer, byte[]> parameter : parameters) {
            // set ISDU-index; value
            assert parameter.getKey() >= 0 && parameter.getKey() <= 0xFFFF;
            // set ISDU-block length; value
            assert parameter.getValue().length <= 232;
            // The value array is stored without a copy, so the caller must not modify it before
            // the task has run.
            paramsToWrite.add(new Pair<>(parameter.getKey(), parameter.getValue()));
        }
        // On a null attr this throws after the lists are already filled, and the service is not
        // restarted.
        attributes = Objects.requireNonNull(attr);
        // response may be null; in that case no write feedback is sent.
        writeFeedback = new SoftReference<>(response);
        super.restart();
    }

    public void restart(int... indices) {
        // This is a read with default Attributes, so there is no block framing and no data
        // storage.
        restart(IntStream.of(indices).boxed().collect(Collectors.toList()), new Attributes());
    }

    public void restart(Iterable<Integer> indices) {
        restart(indices, new Attributes());
    }

    public void restart(Iterable<Integer> indices, Attributes attr) {
        clearAllParams();
        attributes = Objects.requireNonNull(attr);
        // Unboxing a null element throws NullPointerException, leaving a partial list behind and
        // no restart.
        for (final int index : indices) {
            paramsToRead.add(index);
        }
        super.restart();
    }

    @Override
    protected Task<Void> createTask() {

        // for an on demand/scheduled service: 'restart' happens anytime; set the request accordingly
        final boolean isWriteRequest = isWriteRequest();
        final boolean isReadRequest = isReadRequest();
        final Attributes attributes = this.attributes;
        final List<Pair<Integer, byte[]>> paramsToWrite = new ArrayList<>(this.paramsToWrite);
        final BiConsumer<Integer, ? super IsduException> writeFeedback = this.writeFeedback.get();
        final List<Integer> paramsToRead = new ArrayList<>(this.paramsToRead);

        return new Task<>() {
            @Override
            protected Void call() throws IOException, InterruptedException {

                // Holds the ISDU index being transferred. -1 means the failure happened outside a
                // single-index transfer (block start, store or end command).
                int index = -1;

                try {// set ISDU write/read parameter
                    // Writes take precedence over reads. If both lists are empty, no command is
                    // sent and nothing is published.
                    if (attributes.isBlockParameterSupport() && isWriteRequest) {
                        master.isduCommand(IsduCommand.DOWNLOAD_START);
                    } else if (attributes.isBlockParameterSupport() && isReadRequest) {
                        master.isduCommand(IsduCommand.UPLOAD_START);
                    }

                    if (isWriteRequest) {
                        for (final Pair<Integer, byte[]> entry : paramsToWrite) {
                            index = entry.getKey();
                            master.isduWrite(index, entry.getValue());
                        }
                    } else {
                        for (final int entry : paramsToRead) {
                            index = entry;
                            final byte[] read = master.isduRead(entry);
                            // Each read result is published as soon as it arrives, before
                            // UPLOAD_END. Results already published remain if a later index fails.
                            Platform.runLater(() -> lastReadWriteParameterWrapper.set(new Pair<>(Instant.now(), new Pair<>(entry, read))));
                        }
                    }
                    // Reset so that a failure in the following store or end command is reported as
                    // -1 rather than as the last parameter.
                    index = -1;

                    // Without block support, DOWNLOAD_STORE is sent after the writes, except for a
                    // single System Command write whose first byte lies in the
                    // DEVICE_RESET..RESTORE_FACTORY_SETTINGS sub-index range. A failing store is
                    // ignored, and the write still counts as completed.
                    if (!attributes.isBlockParameterSupport() && attributes.isDataStorageSupport() && attributes.isDataStorageEnable() && isWriteRequest) {//apply parameter
                        if (paramsToWrite.size() != 1
                                || paramsToWrite.getFirst().getKey() != IsduIndex.SYSTEM_COMMAND.getValue()
                                || paramsToWrite.getFirst().getValue()[0] < IsduCommand.DEVICE_RESET.getSubIndex()
                                || paramsToWrite.getFirst().getValue()[0] > IsduCommand.RESTORE_FACTORY_SETTINGS.getSubIndex()) {
                            Exceptions.ignore(() -> master.isduCommand(IsduCommand.DOWNLOAD_STORE));
                        }
                    } else if (attributes.isBlockParameterSupport() && isWriteRequest) {
                        // With block support, DOWNLOAD_STORE replaces DOWNLOAD_END as the closing
                        // command when data storage is supported and enabled.
                        master.isduCommand(attributes.isDataStorageSupport() && attributes.isDataStorageEnable() ? IsduCommand.DOWNLOAD_STORE : IsduCommand.DOWNLOAD_END);
                    } else if (attributes.isBlockParameterSupport() && isReadRequest) {
                        master.isduCommand(IsduCommand.UPLOAD_END);
                    }

                    // Written parameters are published only after every write and the closing
                    // command have succeeded. Completion (-1, null) is reported after them.
                    if (isWriteRequest) {
                        for (final Pair<Integer, byte[]> entry : paramsToWrite) {
                            Platform.runLater(() -> lastWriteIsduIndexWrapper.set(new Pair<>(Instant.now(), entry.getKey())));
                            Platform.runLater(() -> lastReadWriteParameterWrapper.set(new Pair<>(Instant.now(), new Pair<>(entry.getKey(), entry.getValue()))));
                        }
                        if (Objects.nonNull(writeFeedback)) {
                            Platform.runLater(() -> writeFeedback.accept(-1, null));
                        }
                    }
                } catch (IsduException e) {
                    // Only IsduException is handled here. IOException and InterruptedException
                    // fail the task without write feedback or read-error reporting.
                    if (isWriteRequest) {
                        if (attributes.isBlockParameterSupport()) {
                            // Closes an open download block. Errors from this are ignored so the
                            // original exception is the one reported.
                            Exceptions.ignore(() -> master.isduCommand(IsduCommand.DOWNLOAD_END));
                        }
                        if (Objects.nonNull(writeFeedback)) {
                            final int writeIndex = index;
                            // writeIndex is the failing parameter's index, or -1 if block start,
                            // store or end failed.
                            Platform.runLater(() -> writeFeedback.accept(writeIndex, e));
                        }
                    } else if (isReadRequest && index != -1) {
                        final int readIndex = index;
                        Platform.runLater(() -> lastReadIsduExceptionWrapper.set(new Pair<>(Instant.now(), new Pair<>(readIndex, e))));
                    } else if (isReadRequest) {
                        // A failure outside a single read (UPLOAD_START/UPLOAD_END) is reported
                        // for every requested index with the same exception.
                        for (final int entry : paramsToRead) {
                            Platform.runLater(() -> lastReadIsduExceptionWrapper.set(new Pair<>(Instant.now(), new Pair<>(entry, e))));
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
     * Attributes of the ISDU transfer.
     *
     * @param isBlockParameterSupport The transfer is framed by ISDU block parameter commands
     *                                ({@link IsduCommand#DOWNLOAD_START}/{@link IsduCommand#UPLOAD_START} and
     *                                their end commands).
     * @param isDataStorageSupport    The device supports data storage.
     * @param isDataStorageEnable     Data storage is enabled; written parameters are stored with
     *                                {@link IsduCommand#DOWNLOAD_STORE}.
     */
    public record Attributes(boolean isBlockParameterSupport, boolean isDataStorageSupport, boolean isDataStorageEnable) {
        /**
         * Default: no block framing and no data storage.
         */
        public Attributes() {
            this(false, false, false);
        }
    }

}
