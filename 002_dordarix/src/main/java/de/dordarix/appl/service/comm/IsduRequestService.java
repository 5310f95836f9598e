/*
 * Reads or writes device parameters by ISDU index on a background task and reports the outcome
 * back on the FX thread. Every restart overload clears both pending lists and fills only one, so a
 * run is either a write or a read, never both. createTask snapshots the lists, attributes and
 * callback. The task then optionally opens a block transfer, walks the indices in order, sends a
 * closing or store command and publishes the results. currIsduIndex records which index is in
 * flight, so an IsduException is blamed on that parameter, or on none (-1) when it arose outside
 * the per-parameter loop.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduCommand;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;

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
 * Geräteparameter per ISDU lesen bzw. schreiben (bis 232 Byte je Parameter),
 * optional als Block-Parametrierung und mit Sicherung im Datenspeicher.
 *
 * Ergebnisse und Fehler werden über die Properties bzw. den Schreib-Callback
 * im FX-Thread gemeldet.
 */
public class IsduRequestService extends AbstractService<Void> {
    @Inject
    MasterCommunication master;

    /**
     * Replaced on every restart. The all-false default means no block or data-storage commands are
     * sent.
     */
    private Attributes attributes = new Attributes();

    /**
     * Pending writes as (index, value) pairs. createTask copies this list, so clearing it on the
     * next restart does not disturb a task already running.
     */
    private final List<Pair<Integer, byte[]>> paramsToWrite = new ArrayList<>();
    /**
     * Held softly, so a callback reachable only from here may be collected under memory pressure.
     * createTask then gets null and the task skips all feedback.
     */
    private SoftReference<BiConsumer<Integer, ? super IsduException>> writeFeedback = new SoftReference<>(null);

    /**
     * Pending read indices, in the order they will be read.
     */
    private final List<Integer> paramsToRead = new ArrayList<>();

    /**
     * Index of each successfully written parameter, stamped with the time the update ran on the FX
     * thread.
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Integer>> lastWriteIsduIndexWrapper  = new ReadOnlyObjectWrapper<>();
    /**
     * Shared by reads and writes: every read value, and after a successful write run every written
     * value, is pushed here as (index, bytes).
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Pair<Integer, byte[]>>> lastReadWriteParameterWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * Per-index read failures; only read runs set it.
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionWrapper = new ReadOnlyObjectWrapper<>();

    public ReadOnlyObjectProperty<Pair<Instant, Integer>> lastWriteIsduIndexProperty() {
        return lastWriteIsduIndexWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, Pair<Integer, byte[]>>> lastReadWriteParameterProperty() {
        return lastReadWriteParameterWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionProperty() {
        return lastReadIsduExceptionWrapper.getReadOnlyProperty();
    }

    /**
     * Starts a write run. The assertions apply only when the JVM enables them and require an index
     * within 0..0xffff and at most 232 bytes. Each pair is re-wrapped, but its byte array stays
     * shared with the caller, so changing the array before the task runs changes what is written.
     */
    public void restart(
            final Iterable<Pair<Integer, byte[]>> writeParams,
            final BiConsumer<Integer, ? super IsduException> writeFeedback, 
            final Attributes attributes) {

        clearAllParams();
        
        for (Pair<Integer, byte[]> entry : writeParams) {
            assert entry.getKey() >= 0x0 && entry.getKey() <= 0xffff;
            assert entry.getValue().length <= 232;
            
            paramsToWrite.add(new Pair<>(entry.getKey(), entry.getValue()));
        }

        // A null attributes argument throws NullPointerException before super.restart, so no task
        // is started.
        this.attributes = Objects.requireNonNull(attributes);

        // A null callback is allowed; the task then reports nothing through it.
        this.writeFeedback = new SoftReference<>(writeFeedback);
        super.restart();
    }

    /**
     * Read run with default attributes, so no UPLOAD_START or UPLOAD_END is sent. For example,
     * restart(0x10, 0x11) reads 0x10 and then 0x11.
     */
    public void restart(final int... readParams) {
        restart(
                IntStream.of(readParams)
                .boxed()
                .collect(Collectors.toList()),
                new Attributes()
        );
    }
    public void restart(final Iterable<Integer> readParams) {
        restart(readParams, new Attributes());
    }
    /**
     * Starts a read run. writeFeedback is left as it was; the task uses it only when the write
     * list is non-empty. An empty iterable gives a task that sends and publishes nothing, because
     * every command branch needs isWrite or isRead.
     */
    public void restart(
            final Iterable<Integer> readParams, final Attributes attributes) {

        clearAllParams();
        
        this.attributes = Objects.requireNonNull(attributes);

        for (int index : readParams) {
            paramsToRead.add(index);
        }

        super.restart();
    }

    @Override
    protected Task<Void> createTask() {
        
        // Taken from the lists as they are now; at most one of the two is true.
        final var isWrite = isWriteRequest();
        final var isRead = isReadRequest();
        
        // Snapshot of every input, so a later restart that clears and refills the fields cannot
        // change what this task does.
        final var attributes = this.attributes;

        final var writeParams = new ArrayList<>(paramsToWrite);
        // Resolved once here; null if no callback was given or it has been collected.
        final var writeFeedback = this.writeFeedback.get();

        final var readParams = new ArrayList<>(paramsToRead);

        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // -1 means no parameter transfer is in flight; the catch block uses it to decide
                // which index to report.
                int currIsduIndex = -1;

                try {
                    // With block parameter support, the transfer is bracketed by DOWNLOAD_START or
                    // UPLOAD_START here and a matching end command below. A failure in this start
                    // command leaves currIsduIndex at -1.
                    if (attributes.isBlockParameterSupport() && isWrite) {
                        master.isduCommand(IsduCommand.DOWNLOAD_START);
                    } else if(attributes.isBlockParameterSupport() && isRead) {
                        master.isduCommand(IsduCommand.UPLOAD_START);
                    }

                    if (isWrite) {
                        for (Pair<Integer, byte[]> params : writeParams) {
                            // Set before the call, so a failing isduWrite is reported against its
                            // own index. Writes stop at the first failure, and the later entries
                            // are not sent.
                            currIsduIndex = params.getKey().intValue();
                            master.isduWrite(currIsduIndex, params.getValue());
                        }
                    } else {
                        for (int index : readParams) {
                            currIsduIndex = index;
                            // Each value is published right after its read, before the next read.
                            // Instant.now() is evaluated when the FX thread runs the update, not
                            // at read time.
                            byte[] data = master.isduRead(index);

                            Platform.runLater(() -> lastReadWriteParameterWrapper.set(new Pair<>(
                                    Instant.now(),
                                    new Pair<>(index, data))
                            ));
                        }
                    }

                    // Reset so that a failure in the closing commands below is not blamed on the
                    // last parameter. A write then reports index -1, and a read reports the error
                    // against every requested index.
                    currIsduIndex = -1;

                    // Without block support, a write still sends DOWNLOAD_STORE when data storage
                    // is both supported and enabled.
                    if (!attributes.isBlockParameterSupport() && attributes.isDataStorageSupport() 
                            && attributes.isDataStorageEnable() && isWrite) {

                        // The store is skipped for a lone SYSTEM_COMMAND write whose first byte
                        // lies in the DEVICE_RESET..RESTORE_FACTORY_SETTINGS sub-index range,
                        // inclusive. Element 0 is read, so such a write must carry at least one
                        // byte. Any other write list, including several entries with one system
                        // command among them, triggers the store.
                        if (!(writeParams.size() == 1 &&
                                writeParams.get(0).getKey().intValue() == IsduIndex.SYSTEM_COMMAND.getValue() &&
                                writeParams.get(0).getValue()[0] >= IsduCommand.DEVICE_RESET.getSubIndex() &&
                                writeParams.get(0).getValue()[0] <= IsduCommand.RESTORE_FACTORY_SETTINGS.getSubIndex())) {
                            // Pseudo-Try-Catch
                            Exceptions.ignore(() ->
                                master.isduCommand(IsduCommand.DOWNLOAD_STORE)
                            );
                        }
                    } else if (attributes.isBlockParameterSupport() && isWrite) {
                        // Closes the block download. When data storage is supported and enabled
                        // the close is DOWNLOAD_STORE; otherwise it is DOWNLOAD_END.
                        master.isduCommand((attributes.isDataStorageSupport()
                                && attributes.isDataStorageEnable())
                                ? IsduCommand.DOWNLOAD_STORE : IsduCommand.DOWNLOAD_END);
                    } else if (attributes.isBlockParameterSupport() && isRead) {
                        master.isduCommand(IsduCommand.UPLOAD_END);
                    }

                    // Results are published only after the whole run, including the closing
                    // command, has succeeded. On failure nothing here is published, not even for
                    // parameters already written.
                    if (isWrite) {
                        for (var entry : writeParams) {
                            // Platform.runLater runs updates in the order they were posted, so
                            // listeners see both updates entry by entry, in list order.
                            Platform.runLater(
                                    () -> lastWriteIsduIndexWrapper.set(new Pair<>(
                                            Instant.now(), entry.getKey()
                                    ))
                            );
                            Platform.runLater(
                                    () -> lastReadWriteParameterWrapper.set(new Pair<>(
                                            Instant.now(), new Pair<>(
                                                    entry.getKey(), entry.getValue()
                                            )
                                    ))
                            );
                        }

                        // (-1, null) signals success. A -1 index alone does not, because failures
                        // outside the per-parameter loop also report -1, but with a non-null
                        // exception.
                        if (Objects.nonNull(writeFeedback)) {
                            Platform.runLater(() -> writeFeedback.accept(-1, null));
                        }
                    }
                } catch (IsduException e) {
                    // Only IsduException is handled here; any other exception propagates out of
                    // call and fails the task.
                    if (isWrite) {
                        // A failed block download is closed with DOWNLOAD_END, never
                        // DOWNLOAD_STORE, as a call through Exceptions.ignore before the error is
                        // reported.
                        if (attributes.isBlockParameterSupport()) {
                            // Pseudo-Try-Catch
                            Exceptions.ignore(() ->
                                master.isduCommand(IsduCommand.DOWNLOAD_END)
                            );
                        }

                        if (Objects.nonNull(writeFeedback)) {
                            // Copied into an effectively final local for the lambda; it is -1 when
                            // the start or closing command failed.
                            int index = currIsduIndex;
                            Platform.runLater(() -> writeFeedback.accept(
                                    index, e
                            ));
                        }
                    } else if (isRead && currIsduIndex != -1) {
                        // A read failed on a known index. Only that index is reported, and indices
                        // after it are neither read nor reported.
                        final var errIndex = currIsduIndex;
                        Platform.runLater(() -> lastReadIsduExceptionWrapper
                                .set(new Pair<>(Instant.now(), new Pair<>(errIndex, e)))
                        );
                    } else if (isRead) {
                        // UPLOAD_START or UPLOAD_END failed. The error is reported for every
                        // requested index, including ones already published as read successfully.
                        for (var index : readParams) {
                            final int i = index;
                            Platform.runLater(() -> lastReadIsduExceptionWrapper
                                    .set(new Pair<>(Instant.now(), new Pair<>(i, e)))
                            );
                        }
                    }
                }

                return null;
            }
        };
    }
    
    private boolean isWriteRequest() {
        return paramsToWrite.size() != 0;
    }
    
    private boolean isReadRequest() {
        return paramsToRead.size() != 0;
    }

    /**
     * Called first by every restart overload, so a run never mixes leftover reads with new writes.
     */
    private void clearAllParams() {
        paramsToWrite.clear();
        paramsToRead.clear();
    }

    /**
     * Immutable flags that choose the block and data-storage commands. The no-argument constructor
     * sets all three false, which gives a plain parameter-by-parameter transfer.
     */
    public static class Attributes {
        private final boolean isBlockParameterSupport;
        private final boolean isDataStorageSupport;
        private final boolean isDataStorageEnable;

        public Attributes() {
            this(false, false, false);
        }
        public Attributes(
                final boolean isBlockParameterSupport,
                final boolean isDataStorageSupport,
                final boolean isDataStorageEnable) {
            this.isBlockParameterSupport = isBlockParameterSupport;
            this.isDataStorageSupport = isDataStorageSupport;
            this.isDataStorageEnable = isDataStorageEnable;
        }

        public boolean isBlockParameterSupport() {
            return isBlockParameterSupport;
        }

        public boolean isDataStorageSupport() {
            return isDataStorageSupport;
        }

        public boolean isDataStorageEnable() {
            return isDataStorageEnable;
        }

        /**
         * Includes getClass() to match equals, which rejects instances of any other class,
         * subclasses included.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    getClass(),
                    isBlockParameterSupport,
                    isDataStorageSupport,
                    isDataStorageEnable
            );
        }

        @Override
        public boolean equals(final Object other) {
            if (Objects.isNull(other)) {
                return false;
            }

            if (!Objects.equals(getClass(), other.getClass())) {
                return false;
            }

            Attributes attribs = (Attributes) other;
            return (
                    Objects.equals(isBlockParameterSupport, attribs.isBlockParameterSupport)
                            && Objects.equals(isDataStorageSupport, attribs.isDataStorageSupport)
                            && Objects.equals(isDataStorageEnable, attribs.isDataStorageEnable)
            );
        }

        /**
         * Prints the simple class name, then the identity hash after '!' and the value-based
         * hashCode after '@', both in hex, followed by the three flags.
         */
        @Override
        public String toString() {
            return String.format(
                    "%s!%h@%h{isBlockParameterSupport=%b,isDataStorageSupport=%b,isDataStorageEnable=%b}",
                    getClass().getSimpleName(),
                    System.identityHashCode(this),
                    hashCode(),
                    isBlockParameterSupport,
                    isDataStorageSupport,
                    isDataStorageEnable
            );
        }
    }
}
