package de.dordarix.appl.agent;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters2;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters3;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.service.comm.ConnectService;
import de.dordarix.appl.service.comm.DataStorageStateService;
import de.dordarix.appl.service.comm.DataStorageSwitchService;
import de.dordarix.appl.service.comm.DeviceBlobTransferService;
import de.dordarix.appl.service.comm.DeviceBootModeUnlockService;
import de.dordarix.appl.service.comm.DeviceFirmwareActivateService;
import de.dordarix.appl.service.comm.DeviceIdSwitchService;
import de.dordarix.appl.service.comm.DeviceMetadataService;
import de.dordarix.appl.service.comm.DeviceReconnectService;
import de.dordarix.appl.service.comm.DeviceResetService;
import de.dordarix.appl.service.comm.DisconnectService;
import de.dordarix.appl.service.comm.IsduRequestService;
import de.dordarix.appl.service.comm.ProcessDataOutService;
import de.dordarix.appl.service.comm.StateScheduledService;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Class {@code CommunicationAgent} implements the communication control process for the IO-Link communication devices. It
 * is responsible for the complete communication interaction with these devices. The agent implements the state machine and
 * dispatches data requests. Sending requests are queued and processed only if the device is ready.
 */
public class CommunicationAgent implements DataChannel.Mixin {
    /**
     * The state enumeration of the agent. These states control the activation of the agent services.
     *
     * @see Factory
     */
    @SuppressWarnings("JavaDoc")
    public enum State {
        DISCONNECTED, DISCONNECTING, RECONNECTING, CONNECTING, CONNECTED, DS_SWITCHING, DV_RECONNECTING, DV_METADATA_LOADING,
        BM_ACTIVATED, BM_QUEUES_CHECKING, BM_ISDU_PROCESSING, BM_FIRMWARE_UPLOADING, BM_FIRMWARE_ACTIVATING, BM_EXITING,
        OPERATED, QUEUES_CHECKING, DEVICE_ID_SWITCHING, BOOTMODE_UNLOCKING, PROCESS_DATA_SETTING, WRITE_ISDU_PROCESSING,
        READ_ISDU_PROCESSING, WRITE_BLOB_TRANSFERRING, READ_BLOB_TRANSFERRING
    }

    /**
     * Helper listener interface to get other internal used listener automatically.
     */
    @SuppressWarnings("JavaDoc")
    public interface Mixin extends DataChannel.Mixin {
        /**
         * See {@link CommunicationAgent#isCommunicationBusyBinding()}.
         */
        default BooleanBinding isCommunicationBusyBinding() {
            return getCommunicationAgent().isCommunicationBusyBinding();
        }

        /**
         * See {@link CommunicationAgent#isInState(State)}.
         */
        default boolean isInCommunicationState(State state) {
            return getCommunicationAgent().isInState(state);
        }

        /**
         * See {@link CommunicationAgent#getState()}.
         */
        default State getCommunicationState() {
            return getCommunicationAgent().getState();
        }

        /**
         * See {@link CommunicationAgent#exceptionProperty()}.
         */
        default ReadOnlyObjectProperty<Throwable> communicationExceptionProperty() {
            return getCommunicationAgent().exceptionProperty();
        }

        /**
         * See {@link CommunicationAgent#addIndexesToReadOnce(int...)}.
         */
        default CommunicationAgent addIndexesToReadOnce(int... indexes) {
            return getCommunicationAgent().addIndexesToReadOnce(indexes);
        }

        /**
         * See {@link CommunicationAgent#addIndexesToReadOnce(Collection)}.
         */
        default CommunicationAgent addIndexesToReadOnce(Collection<Integer> indexCollection) {
            return getCommunicationAgent().addIndexesToReadOnce(indexCollection);
        }

        /**
         * See {@link CommunicationAgent#addIndexesToReadPeriodically(int...)}.
         */
        default CommunicationAgent addIndexesToReadPeriodically(int... indexes) {
            return getCommunicationAgent().addIndexesToReadPeriodically(indexes);
        }

        /**
         * See {@link CommunicationAgent#addIndexesToReadPeriodically(Collection)}.
         */
        default CommunicationAgent addIndexesToReadPeriodically(Collection<Integer> indexCollection) {
            return getCommunicationAgent().addIndexesToReadPeriodically(indexCollection);
        }

        /**
         * See {@link CommunicationAgent#connectAsync()}.
         */
        default void connectAsync() {
            getCommunicationAgent().connectAsync();
        }

        /**
         * See {@link CommunicationAgent#disconnectAsync()}.
         */
        default void disconnectAsync() {
            getCommunicationAgent().disconnectAsync();
        }

        /**
         * See {@link CommunicationAgent#disconnectImmediately()}.
         */
        default void disconnectImmediately() {
            getCommunicationAgent().disconnectImmediately();
        }

        /**
         * See {@link CommunicationAgent#switchDsStateAsync(DataChannel.DsState)}.
         */
        default void switchDsStateAsync(DataChannel.DsState newState) {
            getCommunicationAgent().switchDsStateAsync(newState);
        }

        /**
         * See {@link CommunicationAgent#switchDeviceIdAsync(int, int)}.
         */
        default void switchDeviceIdAsync(int vendorId, int deviceId) {
            getCommunicationAgent().switchDeviceIdAsync(vendorId, deviceId);
        }

        /**
         * See {@link CommunicationAgent#reconnectDeviceAsync()}.
         */
        default void reconnectDeviceAsync() {
            getCommunicationAgent().reconnectDeviceAsync();
        }

        /**
         * See {@link CommunicationAgent#exitDeviceBootModeAsync()}.
         */
        default void exitDeviceBootModeAsync() {
            getCommunicationAgent().exitDeviceBootModeAsync();
        }

        /**
         * See {@link CommunicationAgent#unlockDeviceBootModeAsync(byte[], Consumer)}.
         */
        default void unlockDeviceBootModeAsync(byte[] password, Consumer<? super Exception> feedback) {
            getCommunicationAgent().unlockDeviceBootModeAsync(password, feedback);
        }

        /**
         * See {@link CommunicationAgent#uploadDeviceFirmwareAsync(byte[], Consumer)}.
         */
        default void uploadDeviceFirmwareAsync(byte[] data, Consumer<? super Exception> feedback) {
            getCommunicationAgent().uploadDeviceFirmwareAsync(data, feedback);
        }

        /**
         * See {@link CommunicationAgent#activateDeviceFirmwareAsync(int, Consumer)}.
         */
        default void activateDeviceFirmwareAsync(int activationRetryCounter, Consumer<? super Exception> feedback) {
            getCommunicationAgent().activateDeviceFirmwareAsync(activationRetryCounter, feedback);
        }

        /**
         * See {@link CommunicationAgent#setProcessDataAsync(byte...)}.
         */
        default void setProcessDataAsync(byte... data) {
            getCommunicationAgent().setProcessDataAsync(data);
        }

        /**
         * See {@link IsduRequestService#isdu(int, int, byte[])}, with subindex 0.
         */
        default Pair<Pair<Integer, Integer>, byte[]> isdu(int index, byte[] data) {
            return IsduRequestService.isdu(index, 0, data);
        }

        /**
         * See {@link IsduRequestService#isdu(int, int, byte[])}.
         */
        default Pair<Pair<Integer, Integer>, byte[]> isdu(int index, int subindex, byte[] data) {
            return IsduRequestService.isdu(index, subindex, data);
        }

        /**
         * See {@link CommunicationAgent#writeSingleParameterAsync(int, int, byte[], boolean, IsduRequestService.WriteFeedback)}.
         */
        default void writeSingleParameterAsync(int index, int subindex, byte[] data, boolean persist, IsduRequestService.WriteFeedback feedback) {
            getCommunicationAgent().writeSingleParameterAsync(index, subindex, data, persist, feedback);
        }

        /**
         * See {@link CommunicationAgent#writeBlockParametersAsync(List, boolean, IsduRequestService.WriteFeedback)}.
         */
        default void writeBlockParametersAsync(List<Pair<Pair<Integer, Integer>, byte[]>> indexedDataPairs, boolean persist, IsduRequestService.WriteFeedback feedback) {
            getCommunicationAgent().writeBlockParametersAsync(indexedDataPairs, persist, feedback);
        }

        /**
         * See {@link CommunicationAgent#cancelBlobTransfer()}.
         */
        default void cancelBlobTransfer() {
            getCommunicationAgent().cancelBlobTransfer();
        }

        /**
         * See {@link CommunicationAgent#writeBlobAsync(int, byte[], Consumer)}.
         */
        default void writeBlobAsync(int encodedAddress, byte[] data, Consumer<? super Exception> feedback) {
            getCommunicationAgent().writeBlobAsync(encodedAddress, data, feedback);
        }

        /**
         * See {@link CommunicationAgent#readBlobAsync(int, Consumer)}.
         */
        default void readBlobAsync(int encodedAddress, Consumer<? super Exception> feedback) {
            getCommunicationAgent().readBlobAsync(encodedAddress, feedback);
        }

        /**
         * Get the used communication agent.
         */
        CommunicationAgent getCommunicationAgent();

        /**
         * Get the used data channel.
         */
        @Override
        default DataChannel getDataChannel() {
            return getCommunicationAgent().getDataChannel();
        }
    }

    /**
     * The factory producer creates unique instances of this agent and initiates the state machine handler.
     */
    @SuppressWarnings("JavaDoc")
    public static class Factory {

        @Inject
        DataChannel dataChannel;
        @Inject
        ConnectService connectService;
        @Inject
        DisconnectService disconnectService;
        @Inject
        DataStorageSwitchService dataStorageSwitchService;
        @Inject
        DeviceIdSwitchService deviceIdSwitchService;
        @Inject
        DataStorageStateService dataStorageStateService;
        @Inject
        StateScheduledService stateScheduledService;
        @Inject
        DeviceReconnectService deviceReconnectService;
        @Inject
        DeviceMetadataService deviceMetadataService;
        @Inject
        DeviceResetService deviceResetService;
        @Inject
        DeviceBootModeUnlockService deviceBootModeUnlockService;
        @Inject
        DeviceBlobTransferService deviceFirmwareUploadService;
        @Inject
        DeviceFirmwareActivateService deviceFirmwareActivateService;
        @Inject
        DeviceBlobTransferService deviceBlobTransferService;
        @Inject
        ProcessDataOutService processDataOutService;
        @Inject
        IsduRequestService isduRequestService;

        /**
         * Each call builds a new agent that attaches its handlers and bindings to the injected
         * services.
         */
        public CommunicationAgent createInstance() {
            return new CommunicationAgent(this);
        }
    }

    /**
     * Convert the {@link de.dordarix.comm.zalradex.State} into the internal {@link Trigger}.
     */
    private static final Map<de.dordarix.comm.zalradex.State, Trigger> STATE_CONV = new HashMap<>();

    static {
        STATE_CONV.put(de.dordarix.comm.zalradex.State.INACTIVE, Trigger.FALLBACK);
        STATE_CONV.put(de.dordarix.comm.zalradex.State.CHECK_FAULT, Trigger.CHECK_FAULT);
        STATE_CONV.put(de.dordarix.comm.zalradex.State.PREOPERATE, Trigger.PREOPERATE);
        STATE_CONV.put(de.dordarix.comm.zalradex.State.OPERATE, Trigger.OPERATE);
    }

    /**
     * The state machine triggers, which forces the state transition.
     */
    @SuppressWarnings("JavaDoc")
    private enum Trigger {
        DONE, FAULT, CANCEL, // Action service triggers
        CONNECT, DISCONNECT, SWITCH_DS, // connection triggers
        RECONNECT, FALLBACK, CHECK_FAULT, PREOPERATE, OPERATE, // Reconnection triggers
        ACTIVATE_FIRMWARE, UPLOAD_FIRMWARE, EXIT_BOOTMODE, // Service triggers
        SWITCH_DEVICE_ID, SET_PROCESS_DATA, WRITE_ISDU_REQUEST, READ_ISDU_REQUEST, WRITE_BLOB_REQUEST, READ_BLOB_REQUEST, UNLOCK_BOOTMODE
    }

    /**
     * The reflection of the state machine as director. The trigger fires the actions or turns off running services caused by
     * a state transition.
     */
    private final StateMachineConfig<State, Trigger> config = new StateMachineConfig<>();
    private final StateMachine<State, Trigger> sm = new StateMachine<>(State.DISCONNECTED, config);
    /**
     * Providing internal triggered exceptions.
     *
     * @see State#DISCONNECTING
     * @see State#RECONNECTING
     */
    private final ReadOnlyObjectWrapper<Throwable> exceptionWrapper = new ReadOnlyObjectWrapper<>();

    /**
     * Handled queue: primary - for request commands (priority commands) <br> secondary - ISDU calls <br> cyclic - read
     * request for data channel indexes.
     */
    private final Deque<Runnable> primaryDeque = new ArrayDeque<>();
    /**
     * Secondary holds indexes for one-shot reads and is refilled from cyclic when empty. The
     * deques are plain ArrayDeques, also touched from service event handlers that JavaFX runs on
     * the application thread, so callers belong on that thread too.
     */
    private final Deque<Integer> secondaryDeque = new ArrayDeque<>();

    private final Deque<Integer> cyclicDeque = new ArrayDeque<>();

    /**
     * The services for the communication with the IO-Link communication devices.
     */
    private final Factory factory;

    /**
     * Binds the created services, initiates the event handlers and lifecycle states.
     *
     * @param factory the producer for the instance creation (service creation)
     */
    private CommunicationAgent(Factory factory) {
        this.factory = Objects.requireNonNull(factory);

        // Ignoring late DONE, FAULT and DISCONNECT keeps events from a finishing service or a
        // repeated disconnect from counting as unhandled triggers. Leaving clears the exception
        // kept from the last failure, so it stays readable until the next connect.
        config.configure(State.DISCONNECTED)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.DISCONNECTED))
                .onExit(() -> exceptionWrapper.set(null))
                .permit(Trigger.CONNECT, State.CONNECTING)
                .ignore(Trigger.DONE)
                .ignore(Trigger.FAULT)
                .ignore(Trigger.DISCONNECT);
        // Both outcomes end in DISCONNECTED. The exception is recorded only when this state is
        // entered through FAULT, as after a failed connect. Device state reports that still arrive
        // are ignored.
        config.configure(State.DISCONNECTING)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.FAULT, Throwable.class), exceptionWrapper::set)
                .onEntry(factory.disconnectService::restart)
                .onExit(factory.disconnectService::cancel)
                .permit(Trigger.DONE, State.DISCONNECTED)
                .permit(Trigger.FAULT, State.DISCONNECTED)
                .ignore(Trigger.FALLBACK)
                .ignore(Trigger.CHECK_FAULT)
                .ignore(Trigger.PREOPERATE)
                .ignore(Trigger.OPERATE);
        // A failed connect goes to DISCONNECTING rather than RECONNECTING, so it is not retried
        // automatically.
        config.configure(State.CONNECTING)
                .onEntry(factory.connectService::restart)
                .onExit(factory.connectService::cancel)
                .permit(Trigger.DONE, State.CONNECTED)
                .permit(Trigger.FAULT, State.DISCONNECTING)
                .ignore(Trigger.FALLBACK)
                .ignore(Trigger.CHECK_FAULT)
                .ignore(Trigger.PREOPERATE)
                .ignore(Trigger.OPERATE);
        // This state is entered by FAULT from CONNECTED: it disconnects, then connects again on
        // DONE. The exception is kept only when the disconnect itself fails and the machine ends
        // in DISCONNECTED. On the way back to CONNECTING it is cleared.
        config.configure(State.RECONNECTING)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.FAULT, Throwable.class), exceptionWrapper::set)
                .onEntry(factory.disconnectService::restart)
                .onExit(factory.disconnectService::cancel)
                .onExit(t -> {
                    if (!Objects.equals(t.getDestination(), State.DISCONNECTED)) {
                        exceptionWrapper.set(null);
                    }
                })
                .permit(Trigger.DONE, State.CONNECTING)
                .permit(Trigger.FAULT, State.DISCONNECTED)
                .ignore(Trigger.FALLBACK)
                .ignore(Trigger.CHECK_FAULT)
                .ignore(Trigger.PREOPERATE)
                .ignore(Trigger.OPERATE);
        // This is the parent of all working states. FAULT in any substate leads to RECONNECTING.
        // CHECK_FAULT, PREOPERATE or OPERATE in a substate that doesn't handle them restarts
        // metadata loading. FALLBACK, sent when the device reports INACTIVE, targets CONNECTED. In
        // CONNECTED itself it reruns the exit and entry actions, restarting the scheduled and data
        // storage state services. From a substate it drops back to CONNECTED.
        config.configure(State.CONNECTED)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.CONNECTED))
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.DISCONNECTED))
                .onEntry(factory.stateScheduledService::restart)
                .onExit(factory.stateScheduledService::cancel)
                .onEntry(factory.dataStorageStateService::restart)
                .onExit(factory.dataStorageStateService::cancel)
                .permit(Trigger.FAULT, State.RECONNECTING)
                .permit(Trigger.DISCONNECT, State.DISCONNECTING)
                .permit(Trigger.RECONNECT, State.DV_RECONNECTING)
                .permit(Trigger.SWITCH_DS, State.DS_SWITCHING)
                .permit(Trigger.CHECK_FAULT, State.DV_METADATA_LOADING)
                .permit(Trigger.PREOPERATE, State.DV_METADATA_LOADING)
                .permit(Trigger.OPERATE, State.DV_METADATA_LOADING)
                .permitReentry(Trigger.FALLBACK)
                .ignore(Trigger.DONE);
        // The Boolean is !isDataChannelDsEnabled(), taken when the command runs. On exit the data
        // storage state service is restarted, and DONE continues to a device reconnect.
        config.configure(State.DS_SWITCHING)
                .substateOf(State.CONNECTED)
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.DS_SWITCHED))
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.SWITCH_DS, DataChannel.DsState.class, Boolean.class), factory.dataStorageSwitchService::restart)
                .onExit(factory.dataStorageSwitchService::cancel)
                .onExit(factory.dataStorageStateService::restart)
                .permit(Trigger.DONE, State.DV_RECONNECTING);
        // Periodic polling is paused while the device reconnects and resumes on exit.
        config.configure(State.DV_RECONNECTING)
                .substateOf(State.CONNECTED)
                .onEntry(factory.stateScheduledService::cancel)
                .onExit(factory.stateScheduledService::restart)
                .onEntry(factory.deviceReconnectService::restart)
                .permit(Trigger.DONE, State.CONNECTED);
        // The service gets true only when this state is entered through CHECK_FAULT. On DONE the
        // loaded metadata decides between boot mode and normal operation.
        config.configure(State.DV_METADATA_LOADING)
                .substateOf(State.CONNECTED)
                .onEntry(t -> factory.deviceMetadataService.restart(Objects.equals(t.getTrigger(), Trigger.CHECK_FAULT)))
                .onExit(factory.deviceMetadataService::cancel)
                .permitDynamic(Trigger.DONE,
                        () -> factory.deviceMetadataService.getValue().isBootModeActivated() ? State.BM_ACTIVATED : State.OPERATED);
        // Only these four triggers are added to those of CONNECTED. Queues are cleared on entry as
        // in OPERATED, and the same substate rule applies: returning from BM_QUEUES_CHECKING keeps
        // them.
        config.configure(State.BM_ACTIVATED)
                .substateOf(State.CONNECTED)
                .onEntry(primaryDeque::clear)
                .onEntry(secondaryDeque::clear)
                .onEntry(cyclicDeque::clear)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.BOOTMODE_ACTIVATED))
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.CONNECTED))
                .permit(Trigger.READ_ISDU_REQUEST, State.BM_ISDU_PROCESSING)
                .permit(Trigger.ACTIVATE_FIRMWARE, State.BM_FIRMWARE_ACTIVATING)
                .permit(Trigger.UPLOAD_FIRMWARE, State.BM_FIRMWARE_UPLOADING)
                .permit(Trigger.EXIT_BOOTMODE, State.BM_EXITING);
        // This is the same pass-through as QUEUES_CHECKING: it returns to BM_ACTIVATED and
        // schedules the next queued command.
        config.configure(State.BM_QUEUES_CHECKING)
                .substateOf(State.BM_ACTIVATED)
                .onEntry(() -> sm.fire(Trigger.DONE))
                .onExit(() -> Platform.runLater(this::fireNext))
                .permit(Trigger.DONE, State.BM_ACTIVATED);
        config.configure(State.BM_ISDU_PROCESSING)
                .substateOf(State.BM_ACTIVATED)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.READ_ISDU_REQUEST, int[].class), indexes -> factory.isduRequestService.restart(indexes))
                .onExit(factory.isduRequestService::cancel)
                .permit(Trigger.DONE, State.BM_QUEUES_CHECKING);
        config.configure(State.BM_FIRMWARE_UPLOADING)
                .substateOf(State.BM_ACTIVATED)
                .onEntryFrom(new TriggerWithParameters3<>(Trigger.UPLOAD_FIRMWARE, Integer.class, byte[].class, Consumer.class), factory.deviceFirmwareUploadService::restart)
                .onExit(factory.deviceFirmwareUploadService::cancel)
                .permit(Trigger.DONE, State.BM_QUEUES_CHECKING);
        // Activation, boot mode exit and boot mode unlock pause polling. On DONE they return to
        // CONNECTED, not to a queue check. A following device state report then leads through
        // DV_METADATA_LOADING to BM_ACTIVATED or OPERATED.
        config.configure(State.BM_FIRMWARE_ACTIVATING)
                .substateOf(State.BM_ACTIVATED)
                .onEntry(factory.stateScheduledService::cancel)
                .onExit(factory.stateScheduledService::restart)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.ACTIVATE_FIRMWARE, Integer.class, Consumer.class), factory.deviceFirmwareActivateService::restart)
                .onExit(factory.deviceFirmwareActivateService::cancel)
                .permit(Trigger.DONE, State.CONNECTED);
        config.configure(State.BM_EXITING)
                .substateOf(State.BM_ACTIVATED)
                .onEntry(factory.stateScheduledService::cancel)
                .onExit(factory.stateScheduledService::restart)
                .onEntry(factory.deviceResetService::restart)
                .onExit(factory.deviceResetService::cancel)
                .permit(Trigger.DONE, State.CONNECTED);
        // Entry actions run only when OPERATED is entered from outside its own substates, as from
        // DV_METADATA_LOADING. Returning from QUEUES_CHECKING therefore keeps the queued work,
        // while each new operate phase starts with empty queues. Triggers not listed here, such as
        // FAULT, DISCONNECT or a device state report, are handled by CONNECTED. They leave through
        // all nested exit actions, which cancel the running service.
        config.configure(State.OPERATED)
                .substateOf(State.CONNECTED)
                .onEntry(primaryDeque::clear)
                .onEntry(secondaryDeque::clear)
                .onEntry(cyclicDeque::clear)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.OPERATED))
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.CONNECTED))
                .permit(Trigger.SWITCH_DEVICE_ID, State.DEVICE_ID_SWITCHING)
                .permit(Trigger.SET_PROCESS_DATA, State.PROCESS_DATA_SETTING)
                .permit(Trigger.WRITE_ISDU_REQUEST, State.WRITE_ISDU_PROCESSING)
                .permit(Trigger.READ_ISDU_REQUEST, State.READ_ISDU_PROCESSING)
                .permit(Trigger.WRITE_BLOB_REQUEST, State.WRITE_BLOB_TRANSFERRING)
                .permit(Trigger.READ_BLOB_REQUEST, State.READ_BLOB_TRANSFERRING)
                .permit(Trigger.UNLOCK_BOOTMODE, State.BOOTMODE_UNLOCKING);
        // The entry fires DONE at once, so this state only passes through back to OPERATED.
        // fireNext is deferred to the JavaFX thread because during the exit action the machine is
        // still in QUEUES_CHECKING. isAlive counts that as busy, so a direct call would return
        // without doing anything. Every OPERATED service state returns here on DONE, and this is
        // what keeps the queues moving.
        config.configure(State.QUEUES_CHECKING)
                .substateOf(State.OPERATED)
                .onEntry(() -> sm.fire(Trigger.DONE))
                .onExit(() -> Platform.runLater(this::fireNext))
                .permit(Trigger.DONE, State.OPERATED);
        // Switching IDs ends with a device reconnect instead of a queue check.
        config.configure(State.DEVICE_ID_SWITCHING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.SWITCH_DEVICE_ID, Integer.class, Integer.class), factory.deviceIdSwitchService::restart)
                .onExit(factory.deviceIdSwitchService::cancel)
                .permit(Trigger.DONE, State.DV_RECONNECTING);
        config.configure(State.PROCESS_DATA_SETTING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.SET_PROCESS_DATA, byte[].class), bytes -> factory.processDataOutService.restart(bytes))
                .onExit(factory.processDataOutService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING);
        config.configure(State.WRITE_ISDU_PROCESSING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters3<>(Trigger.WRITE_ISDU_REQUEST, Iterable.class, IsduRequestService.WriteFeedback.class, IsduRequestService.Attributes.class), (params, feedback, attributes) -> factory.isduRequestService.restart(params, feedback, attributes))
                .onExit(factory.isduRequestService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING);
        config.configure(State.READ_ISDU_PROCESSING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.READ_ISDU_REQUEST, int[].class), indexes -> factory.isduRequestService.restart(indexes))
                .onExit(factory.isduRequestService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING);
        // CANCEL, sent by cancelBlobTransfer, leaves this state like DONE does. The exit action
        // cancels the transfer service.
        config.configure(State.WRITE_BLOB_TRANSFERRING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters3<>(Trigger.WRITE_BLOB_REQUEST, Integer.class, byte[].class, Consumer.class), factory.deviceBlobTransferService::restart)
                .onExit(factory.deviceBlobTransferService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING)
                .permit(Trigger.CANCEL, State.QUEUES_CHECKING);
        config.configure(State.READ_BLOB_TRANSFERRING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.READ_BLOB_REQUEST, Integer.class, Consumer.class), (channelId, feedback) -> factory.deviceBlobTransferService.restart(channelId, feedback))
                .onExit(factory.deviceBlobTransferService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING)
                .permit(Trigger.CANCEL, State.QUEUES_CHECKING);
        config.configure(State.BOOTMODE_UNLOCKING)
                .substateOf(State.OPERATED)
                .onEntry(factory.stateScheduledService::cancel)
                .onExit(factory.stateScheduledService::restart)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.UNLOCK_BOOTMODE, byte[].class, Consumer.class), factory.deviceBootModeUnlockService::restart)
                .onExit(factory.deviceBootModeUnlockService::cancel)
                .permit(Trigger.DONE, State.CONNECTED);

        // Every service reports success as DONE and failure as FAULT carrying its exception. What
        // that means is decided by the current state's configuration.
        final EventHandler<WorkerStateEvent> doneHandler = e -> sm.fire(Trigger.DONE);
        final EventHandler<WorkerStateEvent> faultHandler = e -> sm.fire(new TriggerWithParameters1<>(Trigger.FAULT, Throwable.class), e.getSource().getException());
        factory.connectService.setOnSucceeded(doneHandler);
        factory.connectService.setOnFailed(faultHandler);
        factory.disconnectService.setOnSucceeded(doneHandler);
        factory.disconnectService.setOnFailed(faultHandler);
        factory.dataStorageSwitchService.setOnSucceeded(doneHandler);
        factory.dataStorageSwitchService.setOnFailed(faultHandler);
        factory.deviceIdSwitchService.setOnSucceeded(doneHandler);
        factory.deviceIdSwitchService.setOnFailed(faultHandler);
        // Device state changes drive the machine through STATE_CONV, where INACTIVE becomes
        // FALLBACK.
        factory.stateScheduledService.zalraDexStateProperty().addListener((o, ov, nv) -> sm.fire(STATE_CONV.get(nv)));
        factory.stateScheduledService.setOnFailed(faultHandler);
        factory.deviceReconnectService.setOnSucceeded(doneHandler);
        factory.deviceReconnectService.setOnFailed(faultHandler);
        factory.deviceMetadataService.setOnSucceeded(doneHandler);
        factory.deviceMetadataService.setOnFailed(faultHandler);
        factory.deviceBootModeUnlockService.setOnSucceeded(doneHandler);
        factory.deviceBootModeUnlockService.setOnFailed(faultHandler);
        factory.deviceFirmwareUploadService.setOnSucceeded(doneHandler);
        factory.deviceFirmwareUploadService.setOnFailed(faultHandler);
        factory.deviceFirmwareActivateService.setOnSucceeded(doneHandler);
        factory.deviceFirmwareActivateService.setOnFailed(faultHandler);
        factory.deviceResetService.setOnSucceeded(doneHandler);
        factory.deviceResetService.setOnFailed(faultHandler);
        factory.processDataOutService.setOnSucceeded(doneHandler);
        factory.processDataOutService.setOnFailed(faultHandler);
        factory.isduRequestService.setOnSucceeded(doneHandler);
        factory.isduRequestService.setOnFailed(faultHandler);
        factory.deviceBlobTransferService.setOnSucceeded(doneHandler);
        factory.deviceBlobTransferService.setOnFailed(faultHandler);

        // These data channel properties are bound one-way to the services. They follow the service
        // values and cannot be set directly elsewhere.
        factory.dataChannel.dsStateProperty().bind(factory.dataStorageStateService.valueProperty());
        factory.dataChannel.connectionInfoProperty().bind(factory.connectService.valueProperty());
        factory.dataChannel.deviceInfoProperty().bind(factory.deviceMetadataService.valueProperty());
        factory.dataChannel.firmwareUploadProgressProperty().bind(factory.deviceFirmwareUploadService.progressProperty());
        factory.dataChannel.processDataOutProperty().bind(factory.stateScheduledService.processDataOutProperty());
        factory.dataChannel.processDataInProperty().bind(factory.stateScheduledService.processDataInProperty());
        factory.dataChannel.lastWriteIsduIndexProperty().bind(factory.isduRequestService.lastWriteIsduIndexProperty());
        factory.dataChannel.lastReadWriteParameterProperty().bind(factory.isduRequestService.lastReadWriteParameterProperty());
        factory.dataChannel.lastReadIsduExceptionProperty().bind(factory.isduRequestService.lastReadIsduExceptionProperty());
        factory.dataChannel.blobReadBytesProperty().bind(factory.deviceBlobTransferService.readBytesProperty());
        factory.dataChannel.blobReadWriteProgressProperty().bind(factory.deviceBlobTransferService.progressProperty());
        factory.dataChannel.eventProperty().bind(factory.stateScheduledService.eventProperty());
    }

    /**
     * Create a binding instance for global GUI communication exclusion.
     *
     * @return binding which is true while a connect, disconnect or firmware service is running
     */
    private BooleanBinding isCommunicationBusyBinding() {
        // A new binding is built on each call. It covers connect, disconnect, firmware upload and
        // activation, not ISDU or blob transfers.
        return factory.connectService.runningProperty()
                .or(factory.disconnectService.runningProperty())
                .or(factory.deviceFirmwareUploadService.runningProperty())
                .or(factory.deviceFirmwareActivateService.runningProperty());
    }

    /**
     * Describe whether the agent is currently in the specified state.
     *
     * @param state the state to state if the agent is currently in
     * @return true if the current state is equal to the given state; false otherwise
     * @see #getState
     */
    public boolean isInState(State state) {
        return sm.isInState(state);
    }

    /**
     * Get the current communication state.
     *
     * @return the intern state
     * @see #isInState
     */
    public State getState() {
        return sm.getState();
    }

    /**
     * The property for internal thrown exceptions.
     *
     * @return the read-only exception property
     */
    public ReadOnlyObjectProperty<Throwable> exceptionProperty() {
        return exceptionWrapper.getReadOnlyProperty();
    }

    /**
     * Overrides the data channel mixin method.
     */
    @Override
    public DataChannel getDataChannel() {
        return factory.dataChannel;
    }

    /**
     * @param indexes the indexes to read only once in the next idle state run, fire and forget
     * @return the reference to this class to enable chaining
     * @see #addIndexesToReadOnce(Collection)
     */
    public CommunicationAgent addIndexesToReadOnce(int... indexes) {
        return addIndexesToReadOnce(IntStream.of(indexes).boxed().collect(Collectors.toList()));
    }

    /**
     * <p>
     * Add indexes to a queue for reading in the next idle state run. If the state machine is out of the idle state, the indexes
     * are not processed. The indexes are only read once.</p>
     * <p>
     * <p>
     * <p>
     * Multiple attempts to add any index are ignored.</p>
     *
     * @param indexCollection the indexes to read only once in the next idle state run, fire and forget
     * @return the reference to this class to enable chaining
     */
    public CommunicationAgent addIndexesToReadOnce(Collection<Integer> indexCollection) {
        // Duplicates in the argument and indexes already waiting are dropped, and order is not
        // kept. Example: secondary [3, 5] and argument (5, 7, 7) give {5, 7}; removing 5 leaves 7,
        // so secondary becomes [3, 5, 7]. fireNext copies cyclic indexes into this deque, so an
        // index waiting for its cyclic read is skipped here too.
        List<Integer> uniqueIndexes = new ArrayList<>(new HashSet<>(indexCollection));
        uniqueIndexes.removeAll(secondaryDeque);
        secondaryDeque.addAll(uniqueIndexes);
        // This starts a read at once if the agent is idle in OPERATED or BM_ACTIVATED.
        fireNext();
        return this;
    }

    /**
     * @param indexes the indexes to read periodically in the idle state runs
     * @return the reference to this class to enable chaining
     * @see #addIndexesToReadPeriodically(Collection)
     */
    public CommunicationAgent addIndexesToReadPeriodically(int... indexes) {
        return addIndexesToReadPeriodically(IntStream.of(indexes).boxed().collect(Collectors.toList()));
    }

    /**
     * <p>
     * Add indexes to a queue for reading in the next idle state run. If the state machine is out of the idle state, the indexes
     * are not processed. The indexes are cyclically read.</p>
     * <p>
     * <p>
     * <p>
     * Multiple attempts to add any index are ignored.</p>
     *
     * @param indexCollection the indexes to read periodically in the idle state runs
     * @return the reference to this class to enable chaining
     */
    public CommunicationAgent addIndexesToReadPeriodically(Collection<Integer> indexCollection) {
        // Indexes are deduplicated the same way against the cyclic deque. New ones join the next
        // refill of the secondary deque.
        List<Integer> uniqueIndexes = new ArrayList<>(new HashSet<>(indexCollection));
        uniqueIndexes.removeAll(cyclicDeque);
        cyclicDeque.addAll(uniqueIndexes);
        fireNext();
        return this;
    }

    /**
     * @see ConnectCommand
     */
    public void connectAsync() {
        runAsync(new ConnectCommand(), true);
    }

    /**
     * @see DisconnectCommand
     */
    public void disconnectAsync() {
        runAsync(new DisconnectCommand(), true);
    }

    /**
     * Restarts the disconnect service directly, without going through the command queue.
     */
    public void disconnectImmediately() {
        // This bypasses the queue and the state machine, so DISCONNECTING is not entered. The
        // service's DONE or FAULT is later fired into whatever state is current.
        factory.disconnectService.restart();
    }

    /**
     * The switching DS state needs a restart of a sub process, thus the trigger ends in the sub state.
     *
     * @param newDsState the new data storage state for the operation device
     * @see SwitchDsState
     */
    public void switchDsStateAsync(DataChannel.DsState newDsState) {
        runAsync(new SwitchDsState(newDsState), true);
    }

    /**
     * The switching vendor and device ID needs a hardware reset of the operation device, thus all activities aborts.
     *
     * @param vendorId the new vendor ID
     * @param deviceId the new device ID
     * @see SwitchDeviceIdCommand
     */
    public void switchDeviceIdAsync(int vendorId, int deviceId) {
        runAsync(new SwitchDeviceIdCommand(vendorId, deviceId), false);
    }

    /**
     * @see ReconnectDeviceCommand
     */
    public void reconnectDeviceAsync() {
        runAsync(new ReconnectDeviceCommand(), true);
    }

    /**
     * @param data     the new firmware as byte array
     * @param feedback the callback for handling generated exception by the firmware upload
     * @see UploadDeviceFirmwareCommand
     */
    public void uploadDeviceFirmwareAsync(byte[] data, Consumer<? super Exception> feedback) {
        runAsync(new UploadDeviceFirmwareCommand(data, feedback), false);
    }

    /**
     * @param activationRetryCounter the activation retry counter
     * @param feedback           the callback for handling generated exception by the activation
     * @see ActivateDeviceFirmwareCommand
     */
    public void activateDeviceFirmwareAsync(int activationRetryCounter, Consumer<? super Exception> feedback) {
        runAsync(new ActivateDeviceFirmwareCommand(activationRetryCounter, feedback), false);
    }

    /**
     * @see ExitDeviceBootModeCommand
     */

    public void exitDeviceBootModeAsync() {
        runAsync(new ExitDeviceBootModeCommand(), false);
    }

    /**
     * @see UnlockDeviceBootModeCommand
     */

    private void unlockDeviceBootModeAsync(byte[] password, Consumer<? super Exception> feedback) {
        runAsync(new UnlockDeviceBootModeCommand(password, feedback), false);
    }

    /**
     * @param source the bytes for the process data output
     * @see SetProcessDataCommand
     */
    public void setProcessDataAsync(byte... source) {
        runAsync(new SetProcessDataCommand(source), false);
    }

    /**
     * @param index    the ISDU index to write
     * @param subindex the ISDU subindex to write, 0 for the whole index
     * @param data     the data to write into ISDU index
     * @param persist  persist the data on the device
     * @param feedback the feedback for the last write command
     * @see WriteParametersCommand
     */
    public void writeSingleParameterAsync(int index, int subindex, byte[] data, boolean persist, IsduRequestService.WriteFeedback feedback) {
        // This is a single write without block access. The data storage flag is read now, at call
        // time, not when the queued command runs.
        runAsync(new WriteParametersCommand(Collections.singletonList(IsduRequestService.isdu(index, subindex, data)), false, persist, isDataChannelDsEnabled(), feedback), false);
    }

    /**
     * @param indexedDataPairs the data arrays, each mapped to a specific index and subindex
     * @param persist          persist the data on the device
     * @param feedback         the feedback for the last write command
     * @see WriteParametersCommand
     */
    public void writeBlockParametersAsync(List<Pair<Pair<Integer, Integer>, byte[]>> indexedDataPairs, boolean persist, IsduRequestService.WriteFeedback feedback) {
        runAsync(new WriteParametersCommand(indexedDataPairs, true, persist, isDataChannelDsEnabled(), feedback), false);
    }

    /**
     * Send a cancel trigger to the machine if any blob transfer service is active.
     *
     * @see WriteBlobCommand
     * @see ReadBlobCommand
     */
    private void cancelBlobTransfer() {
        // This is only valid while a blob transfer runs, and that is checked only with assertions
        // enabled.
        assert Objects.equals(getState(), State.WRITE_BLOB_TRANSFERRING) || Objects.equals(getState(), State.READ_BLOB_TRANSFERRING);
        sm.fire(Trigger.CANCEL);
    }

    /**
     * @param address  the blob channel ID
     * @param data     the data array to transfer
     * @param feedback the callback for handling generated exception by the transfer
     * @see WriteBlobCommand
     */
    private void writeBlobAsync(int address, byte[] data, Consumer<? super Exception> feedback) {
        runAsync(new WriteBlobCommand(address, data, feedback), false);
    }

    /**
     * @param address  the blob channel ID
     * @param feedback the callback for handling generated exception by the transfer
     * @see ReadBlobCommand
     */
    private void readBlobAsync(int address, Consumer<? super Exception> feedback) {
        runAsync(new ReadBlobCommand(address, feedback), false);
    }

    /**
     * Runs the command immediately if the state machine is not busy; otherwise the command is stored in the primary deque
     * and executed later by {@link #fireNext()}.
     *
     * @param cmd      call runnable in the context of this class; not null
     * @param first insert the new command at the front of the queue if it is equal to true; add command otherwise
     */
    private void runAsync(Runnable cmd, boolean first) {
        // When idle, the command fires right away whatever the first flag is, so the current state
        // must permit its trigger. The null check below applies only to queued commands.
        if (!isAlive()) {
            cmd.run();
            return;
        }
        // Connection-level commands (connect, disconnect, DS switch, device reconnect) pass true
        // and jump ahead of queued requests. Parameter, firmware and transfer commands pass false
        // and keep their order.
        if (first) {
            primaryDeque.addFirst(Objects.requireNonNull(cmd));
        } else {
            primaryDeque.addLast(Objects.requireNonNull(cmd));
        }
    }

    /**
     * The queue runs only if the communication goes in silence. Any list which contains a request must processed before reading
     * the cyclic deque.
     *
     * @see Platform#runLater
     * @see CommunicationAgent#cyclicDeque
     */
    private void fireNext() {
        // Nothing starts while a service state is active. The next pass comes from the exit of
        // QUEUES_CHECKING or BM_QUEUES_CHECKING, or from adding indexes.
        if (isAlive()) {
            return;
        }
        // One-shot indexes drain before the next cyclic round starts. Example: cyclic [1, 2] and
        // an empty secondary deque give secondary [1, 2]. Index 1 is read on this pass and index 2
        // on the next; only then are 1 and 2 copied in again. The cyclic deque itself is never
        // drained.
        if (secondaryDeque.isEmpty()) {
            secondaryDeque.addAll(cyclicDeque);
        }
        // Primary commands run in any idle state, including DISCONNECTED and CONNECTED. Index
        // reads run only in OPERATED or BM_ACTIVATED, the states that permit READ_ISDU_REQUEST.
        // All substates of those two end with "ING", so once isAlive is false this check means
        // exactly those two states.
        if (primaryDeque.isEmpty() && (secondaryDeque.isEmpty() || !(isInState(State.OPERATED) || isInState(State.BM_ACTIVATED)))) {
            return;
        }
        Runnable cmd;
        // Primary commands always win over index reads. At most one read is started per idle pass.
        if (!primaryDeque.isEmpty()) {
            cmd = primaryDeque.removeFirst();
        } else {
            // Each index is read on its own, as a one-element array.
            cmd = new ReadParametersCommand(secondaryDeque.removeFirst());
        }
        cmd.run();
    }

    /**
     * @return true if the state of the machine is busy
     */
    private boolean isAlive() {
        // Busy means the state name ends with "ING". DISCONNECTED, CONNECTED, OPERATED and
        // BM_ACTIVATED are the only idle states. A new state counts as busy or idle by its name
        // alone, and that decides whether commands queue or run at once.
        return getState().name().endsWith("ING");
    }

    /**
     * Commands which fire the state machine triggers.
     */
    private class ConnectCommand implements Runnable {
        @Override
        public void run() {
            sm.fire(Trigger.CONNECT);
        }
    }

    private class DisconnectCommand implements Runnable {
        @Override
        public void run() {
            sm.fire(Trigger.DISCONNECT);
        }
    }

    private class SwitchDsState implements Runnable {
        private final DataChannel.DsState newDsState;

        SwitchDsState(DataChannel.DsState newDsState) {
            this.newDsState = newDsState;
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters2<>(Trigger.SWITCH_DS, DataChannel.DsState.class, Boolean.class), newDsState, !isDataChannelDsEnabled());
        }
    }

    private class ReconnectDeviceCommand implements Runnable {
        @Override
        public void run() {
            sm.fire(Trigger.RECONNECT);
        }
    }

    private class SwitchDeviceIdCommand implements Runnable {
        private final int vendorId;
        private final int deviceId;

        SwitchDeviceIdCommand(int vendorId, int deviceId) {
            // The vendor ID must be 1..65535 (0xFFFF) and the device ID 1..16777215 (0xFFFFFF).
            // These are checked only with assertions enabled.
            assert vendorId > 0 && vendorId <= 0xFFFF;
            assert deviceId > 0 && deviceId <= 0xFFFFFF;
            this.vendorId = vendorId;
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters2<>(Trigger.SWITCH_DEVICE_ID, Integer.class, Integer.class), vendorId, deviceId);
        }
    }

    private class ExitDeviceBootModeCommand implements Runnable {
        @Override
        public void run() {
            sm.fire(Trigger.EXIT_BOOTMODE);
        }
    }

    private class UnlockDeviceBootModeCommand implements Runnable {
        private final byte[] password;
        /**
         * Held softly, the callback is not kept alive by the queued command alone. If it has been
         * cleared, get() passes null to the service.
         */
        private final SoftReference<Consumer<? super Exception>> feedback;

        UnlockDeviceBootModeCommand(byte[] password, Consumer<? super Exception> feedback) {
            // The array is copied so that changes by the caller after queuing don't alter what is
            // sent.
            this.password = Arrays.copyOf(password, password.length);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters2<>(Trigger.UNLOCK_BOOTMODE, byte[].class, Consumer.class), password, feedback.get());
        }
    }

    private class UploadDeviceFirmwareCommand implements Runnable {
        private final byte[] bytes;
        private final SoftReference<Consumer<? super Exception>> feedback;

        UploadDeviceFirmwareCommand(byte[] bytes, Consumer<? super Exception> feedback) {
            assert bytes.length != 0;
            this.bytes = Arrays.copyOf(bytes, bytes.length);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {
            // The fixed 1 goes into the same Integer slot that WriteBlobCommand fills with its
            // channel ID.
            sm.fire(new TriggerWithParameters3<>(Trigger.UPLOAD_FIRMWARE, Integer.class, byte[].class, Consumer.class), 1, bytes, feedback.get());
        }
    }

    private class ActivateDeviceFirmwareCommand implements Runnable {
        private final int activationRetryCounter;
        private final SoftReference<Consumer<? super Exception>> feedback;

        ActivateDeviceFirmwareCommand(int activationRetryCounter, Consumer<? super Exception> feedback) {
            this.activationRetryCounter = activationRetryCounter;
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters2<>(Trigger.ACTIVATE_FIRMWARE, Integer.class, Consumer.class), activationRetryCounter, feedback.get());
        }
    }

    private class SetProcessDataCommand implements Runnable {
        private final byte[] bytes;

        SetProcessDataCommand(byte[] bytes) {
            this.bytes = Arrays.copyOf(bytes, bytes.length);
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters1<>(Trigger.SET_PROCESS_DATA, byte[].class), bytes);
        }
    }

    private class WriteParametersCommand implements Runnable {
        private final SoftReference<IsduRequestService.WriteFeedback> feedback;
        private final List<Pair<Pair<Integer, Integer>, byte[]>> params = new ArrayList<>();
        private final IsduRequestService.Attributes attributes;

        WriteParametersCommand(Iterable<Pair<Pair<Integer, Integer>, byte[]>> indexedDataPairs, boolean blockAccess, boolean persist, boolean dataStorageEnabled, IsduRequestService.WriteFeedback feedback) {
            // The list is copied, but the pairs and their byte arrays are shared with the caller.
            indexedDataPairs.forEach(params::add);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
            attributes = new IsduRequestService.Attributes(blockAccess, persist, dataStorageEnabled);
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters3<>(Trigger.WRITE_ISDU_REQUEST, Iterable.class, IsduRequestService.WriteFeedback.class, IsduRequestService.Attributes.class), params, feedback.get(), attributes);
        }
    }

    private class ReadParametersCommand implements Runnable {
        private final int index;

        ReadParametersCommand(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters1<>(Trigger.READ_ISDU_REQUEST, int[].class), new int[]{index});
        }
    }

    private class WriteBlobCommand implements Runnable {
        private final int channelId;
        private final byte[] bytes;
        private final SoftReference<Consumer<? super Exception>> feedback;

        WriteBlobCommand(int channelId, byte[] bytes, Consumer<? super Exception> feedback) {
            // Write channel IDs are positive and read channel IDs negative, as in ReadBlobCommand.
            // Both checks apply only with assertions enabled.
            assert channelId > 0 && bytes.length != 0;
            this.channelId = channelId;
            this.bytes = Arrays.copyOf(bytes, bytes.length);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters3<>(Trigger.WRITE_BLOB_REQUEST, Integer.class, byte[].class, Consumer.class), channelId, bytes, feedback.get());
        }
    }

    private class ReadBlobCommand implements Runnable {
        private final int channelId;
        private final SoftReference<Consumer<? super Exception>> feedback;

        ReadBlobCommand(int channelId, Consumer<? super Exception> feedback) {
            assert channelId < 0;
            this.channelId = channelId;
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {
            sm.fire(new TriggerWithParameters2<>(Trigger.READ_BLOB_REQUEST, Integer.class, Consumer.class), channelId, feedback.get());
        }
    }
}
