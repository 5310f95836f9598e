/*
 * Coordinates communication with a device through a hierarchical stateless4j state machine whose
 * entry and exit actions restart and cancel injected JavaFX services, and whose transitions are
 * fired by those services' success and failure handlers and by device state changes reported by
 * the scheduled state service. Each public async method wraps its request in a Runnable command.
 * runAsync runs the command at once when the machine is in a resting state and queues it
 * otherwise, and fireNext later drains that queue ahead of one-shot and cyclic parameter-index
 * reads. Service results reach the shared DataChannel through bindings made once in the
 * constructor, and the Mixin interface exposes the whole API through getCommunicationAgent().
 */
package de.dordarix.appl.agent;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.delegates.Action3;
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
import de.dordarix.appl.service.comm.DeviceMetadataService;
import de.dordarix.appl.service.comm.DeviceReconnectService;
import de.dordarix.appl.service.comm.DeviceResetService;
import de.dordarix.appl.service.comm.DisconnectService;
import de.dordarix.appl.service.comm.IsduRequestService;
import de.dordarix.appl.service.comm.ProcessDataOutService;
import de.dordarix.appl.service.comm.StateScheduledService;
import de.dordarix.comm.zalradex.IsduException;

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
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Owns the state machine, the three request queues and the error property for one DataChannel.
 * Instances come only from Factory.createInstance because the constructor is private.
 */
public class CommunicationAgent implements DataChannel.Mixin {

    /**
     * Maps device states reported by stateScheduledService to the triggers fired by the listener
     * registered in the constructor. Device states without an entry here yield null from get.
     */
    private static final Map<de.dordarix.comm.zalradex.State, Trigger> STATE_CONV = new HashMap<>();

    static {
        // INACTIVE maps to FALLBACK, which CONNECTED handles by re-entering itself.
        STATE_CONV.put(de.dordarix.comm.zalradex.State.INACTIVE, Trigger.FALLBACK);
        STATE_CONV.put(de.dordarix.comm.zalradex.State.CHECK_FAULT, Trigger.CHECK_FAULT);
        STATE_CONV.put(de.dordarix.comm.zalradex.State.PREOPERATE, Trigger.PREOPERATE);
        STATE_CONV.put(de.dordarix.comm.zalradex.State.OPERATE, Trigger.OPERATE);
    }

    /**
     * Holds the injected services and the DataChannel. The constructor dereferences every field,
     * so injection must have completed before createInstance is called, or a null field raises a
     * NullPointerException there.
     */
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

        /**
         * Used for the boot-mode firmware upload states, while deviceBlobTransferService below
         * serves the operated-mode blob transfer states.
         */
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
         * Each call builds a new agent that registers handlers on, and binds the DataChannel to,
         * this factory's shared services.
         */
        public CommunicationAgent createInstance() {

            return new CommunicationAgent(this);
        }
    }

    /**
     * Machine states. Names ending in ING mark states that wait for a running service, and isAlive
     * relies on that suffix, so a new state must follow the naming to be treated as busy or
     * resting correctly.
     */
    public enum State {
        DISCONNECTED,
        DISCONNECTING,
        RECONNECTING,
        CONNECTING,
        CONNECTED,
        DS_SWITCHING,
        DV_RECONNECTING,
        DV_METADATA_LOADING,
        BM_ACTIVATED,
        BM_QUEUES_CHECKING,
        BM_ISDU_PROCESSING,
        BM_FIRMWARE_UPLOADING,
        BM_FIRMWARE_ACTIVATING,
        BM_EXITING,
        OPERATED,
        QUEUES_CHECKING,
        BOOTMODE_UNLOCKING,
        PROCESS_DATA_SETTING,
        WRITE_ISDU_PROCESSING,
        READ_ISDU_PROCESSING,
        WRITE_BLOB_TRANSFERRING,
        READ_BLOB_TRANSFERRING
    }

    /**
     * Events fed to the state machine. DONE and FAULT come from service handlers, FALLBACK through
     * OPERATE come from device state changes, and the rest come from the command classes.
     */
    private enum Trigger {
        DONE,
        FAULT,
        CANCEL,
        CONNECT,
        DISCONNECT,
        SWITCH_DS,
        RECONNECT,
        FALLBACK,
        CHECK_FAULT,
        PREOPERATE,
        OPERATE,
        ACTIVATE_FIRMWARE,
        UPLOAD_FIRMWARE,
        EXIT_BOOTMODE,
        SET_PROCESS_DATA,
        WRITE_ISDU_REQUEST,
        READ_ISDU_REQUEST,
        WRITE_BLOB_REQUEST,
        READ_BLOB_REQUEST,
        UNLOCK_BOOTMODE
    }

    /**
     * Source of every service and of the DataChannel used by the state configuration and the
     * bindings.
     */
    private final Factory factory;
    /**
     * Filled completely in the constructor before any trigger is fired.
     */
    private final StateMachineConfig<State, Trigger> config = new StateMachineConfig<>();
    /**
     * Starts in DISCONNECTED, and that state's entry action does not run for this initial state.
     */
    private final StateMachine<State, Trigger> sm = new StateMachine<>(State.DISCONNECTED, config);
    /**
     * Holds the failure that drove the machine toward DISCONNECTED. It is set on entry to
     * DISCONNECTING or RECONNECTING via FAULT and cleared when DISCONNECTED is left or when a
     * reconnect recovers.
     */
    private final ReadOnlyObjectWrapper<Throwable> exceptionWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * Pending commands. Connection-level commands are pushed to the front and data commands to the
     * back, and fireNext always takes from the front.
     */
    private final Deque<Runnable> primaryDeque = new ArrayDeque<>();
    /**
     * Parameter indexes still to be read in the current round. Each index is read with a single
     * ReadParametersCommand, and the deque is refilled from cyclicDeque whenever it runs empty.
     */
    private final Deque<Integer> secondaryDeque = new ArrayDeque<>();
    /**
     * Indexes read repeatedly. This deque is never consumed, only copied into secondaryDeque.
     */
    private final Deque<Integer> cyclicDeque = new ArrayDeque<>();

    /**
     * Configures all states, then wires service handlers and DataChannel bindings. The
     * trigger-to-state wiring depends on every service reporting completion through the handlers
     * set here.
     */
    private CommunicationAgent(Factory factory) {

        this.factory = Objects.requireNonNull(factory);

        // DISCONNECTED leaves only through CONNECT. Late DONE, FAULT or DISCONNECT events are
        // ignored here, so a service finishing after the link is down does not raise an
        // unhandled-trigger error.
        config.configure(State.DISCONNECTED)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.DISCONNECTED))
                .onExit(() -> exceptionWrapper.set(null))
                .permit(Trigger.CONNECT, State.CONNECTING)
                .ignore(Trigger.DONE)
                .ignore(Trigger.FAULT)
                .ignore(Trigger.DISCONNECT);

        // Entered either by a plain trigger or by FAULT carrying the service's Throwable, which is
        // stored for exceptionProperty. The disconnect service runs while in this state, and its
        // result, success or failure, always ends in DISCONNECTED.
        config.configure(State.DISCONNECTING)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.FAULT, Throwable.class),
                        (Action1<Throwable>) exceptionWrapper::set,
                        Throwable.class)
                .onEntry((Action) factory.disconnectService::restart)
                .onExit((Action) factory.disconnectService::cancel)
                .permit(Trigger.DONE, State.DISCONNECTED)
                .permit(Trigger.FAULT, State.DISCONNECTED)
                .ignore(Trigger.FALLBACK)
                .ignore(Trigger.CHECK_FAULT)
                .ignore(Trigger.PREOPERATE)
                .ignore(Trigger.OPERATE);

        // A failed connect goes through DISCONNECTING, so the disconnect service tidies up and the
        // failure is recorded before DISCONNECTED is reached.
        config.configure(State.CONNECTING)
                .onEntry((Action) factory.connectService::restart)
                .onExit((Action) factory.connectService::cancel)
                .permit(Trigger.DONE, State.CONNECTED)
                .permit(Trigger.FAULT, State.DISCONNECTING)
                .ignore(Trigger.FALLBACK)
                .ignore(Trigger.CHECK_FAULT)
                .ignore(Trigger.PREOPERATE)
                .ignore(Trigger.OPERATE);

        // Reached from CONNECTED on FAULT: disconnects, then on DONE tries CONNECTING again. A
        // second FAULT ends in DISCONNECTED with that fault recorded.
        config.configure(State.RECONNECTING)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.FAULT, Throwable.class),
                        (Action1<Throwable>) exceptionWrapper::set,
                        Throwable.class)
                .onEntry((Action) factory.disconnectService::restart)
                .onExit((Action) factory.disconnectService::cancel)
                .onExit(transition -> {
                    // keep the fault visible only when the reconnect ends in DISCONNECTED
                    if (!Objects.equals(transition.getDestination(), State.DISCONNECTED))
                        exceptionWrapper.set(null);
                })
                .permit(Trigger.DONE, State.CONNECTING)
                .permit(Trigger.FAULT, State.DISCONNECTED)
                .ignore(Trigger.FALLBACK)
                .ignore(Trigger.CHECK_FAULT)
                .ignore(Trigger.PREOPERATE)
                .ignore(Trigger.OPERATE);

        // Superstate of all device-level states. Substates define no FAULT or DISCONNECT, so a
        // failure or disconnect request in any of them is handled by the permits here. Device
        // state triggers move the machine to DV_METADATA_LOADING, and FALLBACK re-enters CONNECTED
        // when it is the current state, which reruns these exit and entry actions and so restarts
        // the three services.
        config.configure(State.CONNECTED)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.CONNECTED))
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.DISCONNECTED))
                .onEntry((Action) factory.stateScheduledService::restart)
                .onExit((Action) factory.stateScheduledService::cancel)
                .onEntry((Action) factory.dataStorageStateService::restart)
                .onExit((Action) factory.dataStorageStateService::cancel)
                .permit(Trigger.FAULT, State.RECONNECTING)
                .permit(Trigger.DISCONNECT, State.DISCONNECTING)
                .permit(Trigger.RECONNECT, State.DV_RECONNECTING)
                .permit(Trigger.SWITCH_DS, State.DS_SWITCHING)
                .permit(Trigger.CHECK_FAULT, State.DV_METADATA_LOADING)
                .permit(Trigger.PREOPERATE, State.DV_METADATA_LOADING)
                .permit(Trigger.OPERATE, State.DV_METADATA_LOADING)
                .permitReentry(Trigger.FALLBACK)
                .ignore(Trigger.DONE);

        // Started by SWITCH_DS with the target DsState and a flag telling whether the current
        // DsState is DISABLE. On exit it reports DS_SWITCHED and restarts the data-storage state
        // service, then DONE continues with a device reconnect.
        config.configure(State.DS_SWITCHING)
                .substateOf(State.CONNECTED)
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.DS_SWITCHED))
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.SWITCH_DS, DataChannel.DsState.class, Boolean.class),
                        (Action2<DataChannel.DsState, Boolean>) factory.dataStorageSwitchService::restart,
                        DataChannel.DsState.class,
                        Boolean.class
                )
                .onExit((Action) factory.dataStorageSwitchService::cancel)
                .onExit((Action) factory.dataStorageStateService::restart)
                .permit(Trigger.DONE, State.DV_RECONNECTING);

        // The scheduled state service is paused while the device reconnects and restarted on exit,
        // so no device state triggers arrive mid-reconnect.
        config.configure(State.DV_RECONNECTING)
                .substateOf(State.CONNECTED)
                .onEntry((Action) factory.stateScheduledService::cancel)
                .onExit((Action) factory.stateScheduledService::restart)
                .onEntry((Action) factory.deviceReconnectService::restart)
                .permit(Trigger.DONE, State.CONNECTED);

        // The metadata service receives true only when the entering trigger was CHECK_FAULT. On
        // DONE the loaded metadata decides the next state: boot mode goes to BM_ACTIVATED and
        // everything else to OPERATED.
        config.configure(State.DV_METADATA_LOADING)
                .substateOf(State.CONNECTED)
                .onEntry(transition ->
                        factory.deviceMetadataService.restart(
                                Objects.equals(transition.getTrigger(), Trigger.CHECK_FAULT)
                        )
                )
                .onExit((Action) factory.deviceMetadataService::cancel)
                .permitDynamic(Trigger.DONE,
                        () -> factory.deviceMetadataService.getValue().isBootModeActivated() ?
                                State.BM_ACTIVATED : State.OPERATED
                );

        // Resting state for a device in boot mode. Entering it from outside its substates clears
        // all three queues, so commands and index registrations queued before entry are dropped.
        // Only the four permitted triggers start work here.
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

        // Bounce state after each boot-mode job. Its entry fires DONE to return to BM_ACTIVATED at
        // once, and its exit posts fireNext to the FX thread, so the next queued item starts only
        // after the transition has finished and the state no longer ends in ING.
        config.configure(State.BM_QUEUES_CHECKING)
                .substateOf(State.BM_ACTIVATED)
                .onEntry(() -> sm.fire(Trigger.DONE))
                .onExit(() -> Platform.runLater(this::fireNext))
                .permit(Trigger.DONE, State.BM_ACTIVATED);

        // Reads the indexes passed with READ_ISDU_REQUEST, which fireNext supplies one at a time,
        // then returns through BM_QUEUES_CHECKING.
        config.configure(State.BM_ISDU_PROCESSING)
                .substateOf(State.BM_ACTIVATED)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.READ_ISDU_REQUEST, int[].class),
                        (Action1<int[]>) factory.isduRequestService::restart,
                        int[].class
                )
                .onExit((Action) factory.isduRequestService::cancel)
                .permit(Trigger.DONE, State.BM_QUEUES_CHECKING);

        // UPLOAD_FIRMWARE carries three arguments that are handed to the upload service's restart
        // in order. Success returns through the queue-checking bounce, so further commands run
        // afterwards.
        config.configure(State.BM_FIRMWARE_UPLOADING)
                .substateOf(State.BM_ACTIVATED)
                .onEntryFrom(new TriggerWithParameters3<>(Trigger.UPLOAD_FIRMWARE, Integer.class, byte[].class,
                                Consumer.class),
                        (Action3<Integer, byte[], Consumer>) factory.deviceFirmwareUploadService::restart,
                        Integer.class,
                        byte[].class,
                        Consumer.class
                )
                .onExit((Action) factory.deviceFirmwareUploadService::cancel)
                .permit(Trigger.DONE, State.BM_QUEUES_CHECKING);

        // The scheduled state service is paused during activation. DONE leaves boot mode to plain
        // CONNECTED, where the restarted scheduled service's next device state change decides the
        // following state.
        config.configure(State.BM_FIRMWARE_ACTIVATING)
                .substateOf(State.BM_ACTIVATED)
                .onEntry((Action) factory.stateScheduledService::cancel)
                .onExit((Action) factory.stateScheduledService::restart)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.ACTIVATE_FIRMWARE, Integer.class, Consumer.class),
                        (Action2<Integer, Consumer>) factory.deviceFirmwareActivateService::restart,
                        Integer.class,
                        Consumer.class
                )
                .onExit((Action) factory.deviceFirmwareActivateService::cancel)
                .permit(Trigger.DONE, State.CONNECTED);

        // Resets the device with the scheduled state service paused, then returns to CONNECTED
        // just as firmware activation does.
        config.configure(State.BM_EXITING)
                .substateOf(State.BM_ACTIVATED)
                .onEntry((Action) factory.stateScheduledService::cancel)
                .onExit((Action) factory.stateScheduledService::restart)
                .onEntry((Action) factory.deviceResetService::restart)
                .onExit((Action) factory.deviceResetService::cancel)
                .permit(Trigger.DONE, State.CONNECTED);

        // Resting state for a device in normal operation. As with BM_ACTIVATED, entering it from
        // outside its substates clears all queues and periodic indexes, so those must be
        // registered after the device has reached this state.
        config.configure(State.OPERATED)
                .substateOf(State.CONNECTED)
                .onEntry(primaryDeque::clear)
                .onEntry(secondaryDeque::clear)
                .onEntry(cyclicDeque::clear)
                .onEntry(() -> factory.dataChannel.stateProperty().set(DataChannel.State.OPERATED))
                .onExit(() -> factory.dataChannel.stateProperty().set(DataChannel.State.CONNECTED))
                .permit(Trigger.SET_PROCESS_DATA, State.PROCESS_DATA_SETTING)
                .permit(Trigger.WRITE_ISDU_REQUEST, State.WRITE_ISDU_PROCESSING)
                .permit(Trigger.READ_ISDU_REQUEST, State.READ_ISDU_PROCESSING)
                .permit(Trigger.WRITE_BLOB_REQUEST, State.WRITE_BLOB_TRANSFERRING)
                .permit(Trigger.READ_BLOB_REQUEST, State.READ_BLOB_TRANSFERRING)
                .permit(Trigger.UNLOCK_BOOTMODE, State.BOOTMODE_UNLOCKING);

        // Same bounce as BM_QUEUES_CHECKING: it returns to OPERATED immediately and schedules
        // fireNext, which keeps the queues and the cyclic reads flowing.
        config.configure(State.QUEUES_CHECKING)
                .substateOf(State.OPERATED)
                .onEntry(() -> sm.fire(Trigger.DONE))
                .onExit(() -> Platform.runLater(this::fireNext))
                .permit(Trigger.DONE, State.OPERATED);

        // Sends the process data bytes passed with SET_PROCESS_DATA, then bounces through
        // QUEUES_CHECKING.
        config.configure(State.PROCESS_DATA_SETTING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.SET_PROCESS_DATA, byte[].class),
                        (Action1<byte[]>) factory.processDataOutService::restart,
                        byte[].class
                )
                .onExit((Action) factory.processDataOutService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING);

        // WRITE_ISDU_REQUEST carries the parameter list, the per-index feedback and the attributes
        // built by WriteParametersCommand, all passed unchanged to the ISDU service.
        config.configure(State.WRITE_ISDU_PROCESSING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters3<>(Trigger.WRITE_ISDU_REQUEST, Iterable.class, BiConsumer.class,
                                IsduRequestService.Attributes.class),
                        (Action3<Iterable, BiConsumer, IsduRequestService.Attributes>) factory.isduRequestService::restart,
                        Iterable.class,
                        BiConsumer.class,
                        IsduRequestService.Attributes.class
                )
                .onExit((Action) factory.isduRequestService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING);

        // Reached from fireNext's ReadParametersCommand or any other READ_ISDU_REQUEST fired while
        // OPERATED. Results leave through the ISDU service's properties bound in the constructor.
        config.configure(State.READ_ISDU_PROCESSING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters1<>(Trigger.READ_ISDU_REQUEST, int[].class),
                        (Action1<int[]>) factory.isduRequestService::restart,
                        int[].class
                )
                .onExit((Action) factory.isduRequestService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING);

        // Besides DONE, CANCEL from cancelBlobTransfer also leaves through QUEUES_CHECKING, and
        // the exit action cancels the running transfer in both cases.
        config.configure(State.WRITE_BLOB_TRANSFERRING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters3<>(Trigger.WRITE_BLOB_REQUEST, Integer.class, byte[].class,
                                Consumer.class),
                        (Action3<Integer, byte[], Consumer>) factory.deviceBlobTransferService::restart,
                        Integer.class,
                        byte[].class,
                        Consumer.class
                )
                .onExit((Action) factory.deviceBlobTransferService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING)
                .permit(Trigger.CANCEL, State.QUEUES_CHECKING);

        // Reading shares the blob transfer service with writing and can be cancelled the same way.
        config.configure(State.READ_BLOB_TRANSFERRING)
                .substateOf(State.OPERATED)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.READ_BLOB_REQUEST, Integer.class, Consumer.class),
                        (Action2<Integer, Consumer>) factory.deviceBlobTransferService::restart,
                        Integer.class,
                        Consumer.class
                )
                .onExit((Action) factory.deviceBlobTransferService::cancel)
                .permit(Trigger.DONE, State.QUEUES_CHECKING)
                .permit(Trigger.CANCEL, State.QUEUES_CHECKING);

        // Unlocks boot mode with the scheduled state service paused. DONE returns to CONNECTED
        // rather than OPERATED, so device state triggers then lead to a metadata reload, which can
        // land in BM_ACTIVATED.
        config.configure(State.BOOTMODE_UNLOCKING)
                .substateOf(State.OPERATED)
                .onEntry((Action) factory.stateScheduledService::cancel)
                .onExit((Action) factory.stateScheduledService::restart)
                .onEntryFrom(new TriggerWithParameters2<>(Trigger.UNLOCK_BOOTMODE, byte[].class, Consumer.class),
                        (Action2<byte[], Consumer>) factory.deviceBootModeUnlockService::restart,
                        byte[].class,
                        Consumer.class
                )
                .onExit((Action) factory.deviceBootModeUnlockService::cancel)
                .permit(Trigger.DONE, State.CONNECTED);

        // One handler pair is shared by all services. Whichever state is current interprets DONE
        // or FAULT, so a service result is only meaningful while its own state is active.
        EventHandler<WorkerStateEvent> succeededHandler = event -> sm.fire(Trigger.DONE);
        // FAULT carries the worker's exception so that the onEntryFrom actions of DISCONNECTING
        // and RECONNECTING can store it.
        EventHandler<WorkerStateEvent> failedHandler = event -> sm.fire(
                new TriggerWithParameters1<>(Trigger.FAULT, Throwable.class),
                event.getSource().getException()
        );

        // JavaFX runs these handlers on the FX application thread, so every transition they fire
        // happens there too.
        factory.connectService.setOnSucceeded(succeededHandler);
        factory.connectService.setOnFailed(failedHandler);
        factory.disconnectService.setOnSucceeded(succeededHandler);
        factory.disconnectService.setOnFailed(failedHandler);
        factory.dataStorageSwitchService.setOnSucceeded(succeededHandler);
        factory.dataStorageSwitchService.setOnFailed(failedHandler);
        // Only a change of the reported device state fires a trigger, converted through
        // STATE_CONV.
        factory.stateScheduledService.zalraDexStateProperty().addListener((observable, oldValue, newValue) ->
                sm.fire(STATE_CONV.get((de.dordarix.comm.zalradex.State) newValue)));
        // The scheduled state service gets no success handler, so only its failure feeds the
        // machine.
        factory.stateScheduledService.setOnFailed(failedHandler);
        factory.deviceReconnectService.setOnSucceeded(succeededHandler);
        factory.deviceReconnectService.setOnFailed(failedHandler);
        factory.deviceMetadataService.setOnSucceeded(succeededHandler);
        factory.deviceMetadataService.setOnFailed(failedHandler);
        factory.deviceBootModeUnlockService.setOnSucceeded(succeededHandler);
        factory.deviceBootModeUnlockService.setOnFailed(failedHandler);
        factory.deviceFirmwareUploadService.setOnSucceeded(succeededHandler);
        factory.deviceFirmwareUploadService.setOnFailed(failedHandler);
        factory.deviceFirmwareActivateService.setOnSucceeded(succeededHandler);
        factory.deviceFirmwareActivateService.setOnFailed(failedHandler);
        factory.deviceResetService.setOnSucceeded(succeededHandler);
        factory.deviceResetService.setOnFailed(failedHandler);
        factory.processDataOutService.setOnSucceeded(succeededHandler);
        factory.processDataOutService.setOnFailed(failedHandler);
        factory.isduRequestService.setOnSucceeded(succeededHandler);
        factory.isduRequestService.setOnFailed(failedHandler);
        factory.deviceBlobTransferService.setOnSucceeded(succeededHandler);
        factory.deviceBlobTransferService.setOnFailed(failedHandler);

        // These bindings make the DataChannel mirror service values, so DataChannel properties
        // cannot be set directly while bound.
        factory.dataChannel.dsStateProperty().bind(factory.dataStorageStateService.valueProperty());
        factory.dataChannel.connectionInfoProperty().bind(factory.connectService.valueProperty());
        factory.dataChannel.deviceInfoProperty().bind(factory.deviceMetadataService.valueProperty());
        factory.dataChannel.firmwareUploadProgressProperty().bind((ObservableValue) factory.deviceFirmwareUploadService.progressProperty());
        factory.dataChannel.processDataOutProperty().bind(factory.stateScheduledService.processDataOutProperty());
        factory.dataChannel.processDataInProperty().bind(factory.stateScheduledService.processDataInProperty());
        factory.dataChannel.lastWriteIsduIndexProperty().bind(factory.isduRequestService.lastWriteIsduIndexProperty());
        factory.dataChannel.lastReadWriteParameterProperty().bind(factory.isduRequestService.lastReadWriteParameterProperty());
        factory.dataChannel.lastReadIsduExceptionProperty().bind(factory.isduRequestService.lastReadIsduExceptionProperty());
        factory.dataChannel.blobReadBytesProperty().bind(factory.deviceBlobTransferService.readBytesProperty());
        factory.dataChannel.blobReadWriteProgressProperty().bind((ObservableValue) factory.deviceBlobTransferService.progressProperty());
        factory.dataChannel.eventProperty().bind(factory.stateScheduledService.eventProperty());
    }

    /**
     * True while connect, disconnect, firmware upload or firmware activation is running. A new
     * binding is built on each call.
     */
    private BooleanBinding isCommunicationBusyBinding() {

        return factory.connectService.runningProperty()
                .or(factory.disconnectService.runningProperty())
                .or(factory.deviceFirmwareUploadService.runningProperty())
                .or(factory.deviceFirmwareActivateService.runningProperty());
    }

    /**
     * stateless4j also reports true for superstates, so CONNECTED matches every device-level
     * substate and OPERATED matches its transfer states.
     */
    public boolean isInState(State state) {

        return sm.isInState(state);
    }

    public State getState() {

        return sm.getState();
    }

    /**
     * Read-only view of the last recorded communication failure. It is null while none is
     * recorded.
     */
    public ReadOnlyObjectProperty<Throwable> exceptionProperty() {

        return exceptionWrapper.getReadOnlyProperty();
    }

    @Override
    public DataChannel getDataChannel() {

        return factory.dataChannel;
    }

    /**
     * Boxes the indexes and delegates to the collection overload.
     */
    public CommunicationAgent addIndexesToReadOnce(int... indexes) {

        return addIndexesToReadOnce(IntStream.of(indexes).boxed().collect(Collectors.toList()));
    }

    /**
     * Adds indexes for a single read each. Duplicates in the input and indexes already pending are
     * skipped, and fireNext then starts reading if the machine is idle. Example: pending [3, 5]
     * and input [5, 5, 7] give the set {5, 7}, 5 is dropped, and the deque becomes [3, 5, 7].
     */
    public CommunicationAgent addIndexesToReadOnce(Collection<Integer> collection) {

        // HashSet removes duplicates but also loses the caller's order, so new indexes are queued
        // in an unspecified order.
        var list = new ArrayList<>(new HashSet<>(collection));

        // Deduplicates only against this deque, not against cyclicDeque.
        list.removeAll(secondaryDeque);
        secondaryDeque.addAll(list);
        fireNext();

        return this;
    }

    /**
     * Boxes the indexes and delegates to the collection overload.
     */
    public CommunicationAgent addIndexesToReadPeriodically(int... indexes) {

        return addIndexesToReadPeriodically(IntStream.of(indexes).boxed().collect(Collectors.toList()));
    }

    /**
     * Registers indexes for repeated reading with the same deduplication as the one-shot variant.
     * They take effect when secondaryDeque next runs empty and is refilled.
     */
    public CommunicationAgent addIndexesToReadPeriodically(Collection<Integer> collection) {

        var list = new ArrayList<>(new HashSet<>(collection));

        list.removeAll(cyclicDeque);
        cyclicDeque.addAll(list);
        fireNext();

        return this;
    }

    /**
     * Connection-level commands are queued at the front so they run before pending data work.
     */
    public void connectAsync() {

        runAsync(new ConnectCommand(), true);
    }

    public void disconnectAsync() {

        runAsync(new DisconnectCommand(), true);
    }

    /**
     * Restarts the disconnect service directly without a trigger. Its success handler still fires
     * DONE into whatever state is then current.
     */
    public void disconnectImmediately() {

        factory.disconnectService.restart();
    }

    /**
     * The DISABLE check is made when the command runs, not when it is queued.
     */
    public void switchDsStateAsync(DataChannel.DsState newDsState) {

        runAsync(new SwitchDsState(newDsState), true);
    }

    public void reconnectDeviceAsync() {

        runAsync(new ReconnectDeviceCommand(), true);
    }

    /**
     * Data commands go to the back of the queue. The byte array is copied by the command, so later
     * changes by the caller do not affect the upload.
     */
    public void uploadDeviceFirmwareAsync(byte[] bytes, Consumer<? super Exception> feedback) {

        runAsync(new UploadDeviceFirmwareCommand(bytes, feedback), false);
    }

    public void activateDeviceFirmwareAsync(int activationRetryCounter, Consumer<? super Exception> feedback) {

        runAsync(new ActivateDeviceFirmwareCommand(activationRetryCounter, feedback), false);
    }

    public void exitDeviceBootModeAsync() {

        runAsync(new ExitDeviceBootModeCommand(), false);
    }

    /**
     * Private, but reachable through Mixin because a nested interface may call private members of
     * its enclosing class.
     */
    private void unlockDeviceBootModeAsync(byte[] password, Consumer<? super Exception> feedback) {

        runAsync(new UnlockDeviceBootModeCommand(password, feedback), false);
    }

    public void setProcessDataAsync(byte... bytes) {

        runAsync(new SetProcessDataCommand(bytes), false);
    }

    /**
     * Writes one parameter as a non-block request. The read-back flag passed to the service is
     * true unless the DataChannel's DsState is DISABLE at the time of this call.
     */
    public void writeSingleParameterAsync(int index,
                                          byte[] bytes,
                                          boolean complete,
                                          BiConsumer<Integer, ? super IsduException> feedback
    ) {

        // Wraps the single index and bytes as a one-element list so this shares
        // WriteParametersCommand with the block variant.
        runAsync(new WriteParametersCommand(Collections.singletonList(new Pair<>(index, bytes)),
                false,
                complete,
                !Objects.equals(getDataChannelDsState(), DataChannel.DsState.DISABLE),
                feedback
        ), false);
    }

    public void writeBlockParametersAsync(Iterable<Pair<Integer, byte[]>> parametersIterable,
                                          boolean complete,
                                          BiConsumer<Integer, ? super IsduException> feedback
    ) {

        runAsync(new WriteParametersCommand(parametersIterable,
                true,
                complete,
                !Objects.equals(getDataChannelDsState(), DataChannel.DsState.DISABLE),
                feedback
        ), false);
    }

    /**
     * Only meaningful during a blob transfer, which the assertion checks when assertions are
     * enabled. CANCEL is permitted nowhere else.
     */
    private void cancelBlobTransfer() {

        assert Objects.equals(getState(), State.WRITE_BLOB_TRANSFERRING) ||
                Objects.equals(getState(), State.READ_BLOB_TRANSFERRING);

        // Fired directly rather than queued, since a queued command would wait until the transfer
        // it is meant to stop had finished.
        sm.fire(Trigger.CANCEL);
    }

    /**
     * The asserted precondition in WriteBlobCommand requires a positive blobId and non-empty
     * bytes.
     */
    private void writeBlobAsync(int blobId, byte[] bytes, Consumer<? super Exception> feedback) {

        runAsync(new WriteBlobCommand(blobId, bytes, feedback), false);
    }

    /**
     * ReadBlobCommand asserts a negative blobId.
     */
    private void readBlobAsync(int blobId, Consumer<? super Exception> feedback) {

        runAsync(new ReadBlobCommand(blobId, feedback), false);
    }

    /**
     * Runs the command at once when the machine rests in a state without the ING suffix. Otherwise
     * it is queued at the front when first is true and at the back when false. A command run at
     * once fires its trigger in the current state, so the caller must use it only in states that
     * permit that trigger.
     */
    private void runAsync(Runnable runnable, boolean first) {

        // Null is rejected only on the queuing path. Here a null runnable fails on run with a
        // NullPointerException.
        if (!isAlive()) {
            runnable.run();

            return;
        }

        if (first)
            primaryDeque.addFirst(Objects.requireNonNull(runnable));
        else
            primaryDeque.addLast(Objects.requireNonNull(runnable));
    }

    // Queued commands take precedence; otherwise the next index is read, refilled from the cyclic indexes.
    private void fireNext() {

        // While a service runs, the next item is started later by a queue-checking state's exit
        // action instead.
        if (isAlive())
            return;

        // Example: with secondary empty and cyclic [10, 20], secondary becomes [10, 20], index 10
        // is read now and 20 after the next bounce, and the round then repeats.
        if (secondaryDeque.isEmpty())
            secondaryDeque.addAll(cyclicDeque);

        // Primary commands may run in any resting state, including DISCONNECTED and CONNECTED, but
        // index reads start only in OPERATED or BM_ACTIVATED. Otherwise indexes stay pending.
        if ((primaryDeque.isEmpty()) &&
                (secondaryDeque.isEmpty() || !(isInState(State.OPERATED) || isInState(State.BM_ACTIVATED)))
        ) return;

        (primaryDeque.isEmpty() ?
                new ReadParametersCommand(secondaryDeque.removeFirst()) : primaryDeque.removeFirst()
        ).run();
    }

    // Transitional states are named with an "ING" suffix.
    private boolean isAlive() {

        // In the resting states DISCONNECTED, CONNECTED, BM_ACTIVATED and OPERATED this returns
        // false.
        return getState().name().endsWith("ING");
    }

    /**
     * Each command fires exactly one trigger when run. Any trigger arguments are captured when the
     * command is created.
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

    /**
     * Captures only the target state. The current-DISABLE flag is computed in run.
     */
    private class SwitchDsState implements Runnable {

        private final DataChannel.DsState newDsState;

        SwitchDsState(DataChannel.DsState newDsState) {

            this.newDsState = newDsState;
        }

        @Override
        public void run() {

            // The Boolean argument tells the switch service whether data storage is DISABLE at the
            // moment of switching.
            sm.fire(new TriggerWithParameters2<>(Trigger.SWITCH_DS, DataChannel.DsState.class, Boolean.class),
                    newDsState,
                    Objects.equals(getDataChannelDsState(), DataChannel.DsState.DISABLE)
            );
        }
    }

    private class ReconnectDeviceCommand implements Runnable {

        @Override
        public void run() {

            sm.fire(Trigger.RECONNECT);
        }
    }

    /**
     * Holds a private copy of the firmware image and a softly held feedback callback until the
     * command runs.
     */
    private class UploadDeviceFirmwareCommand implements Runnable {

        private final byte[] bytes;
        /**
         * The callback is held through a SoftReference, and run passes whatever get() returns at
         * that moment.
         */
        private final SoftReference<Consumer<? super Exception>> feedback;

        UploadDeviceFirmwareCommand(byte[] bytes, Consumer<? super Exception> feedback) {

            assert bytes.length != 0;

            // A copy keeps later changes to the caller's array out of a command that may wait in
            // the queue.
            this.bytes = Arrays.copyOf(bytes, bytes.length);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {

            // The three arguments must match the types and order declared for UPLOAD_FIRMWARE in
            // BM_FIRMWARE_UPLOADING.
            sm.fire(new TriggerWithParameters3<>(Trigger.UPLOAD_FIRMWARE, Integer.class, byte[].class, Consumer.class),
                    1,
                    bytes,
                    feedback.get()
            );
        }
    }

    /**
     * Carries the retry counter and callback to the firmware activation service through
     * ACTIVATE_FIRMWARE.
     */
    private class ActivateDeviceFirmwareCommand implements Runnable {

        private final int activationRetryCounter;
        private final SoftReference<Consumer<? super Exception>> feedback;

        ActivateDeviceFirmwareCommand(int activationRetryCounter, Consumer<? super Exception> feedback) {

            this.activationRetryCounter = activationRetryCounter;
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {

            sm.fire(new TriggerWithParameters2<>(Trigger.ACTIVATE_FIRMWARE, Integer.class, Consumer.class),
                    activationRetryCounter,
                    feedback.get()
            );
        }
    }

    private class ExitDeviceBootModeCommand implements Runnable {

        @Override
        public void run() {

            sm.fire(Trigger.EXIT_BOOTMODE);
        }
    }

    /**
     * Copies the password bytes and holds the feedback softly until the command runs.
     */
    private class UnlockDeviceBootModeCommand implements Runnable {

        private final byte[] password;
        private final SoftReference<Consumer<? super Exception>> feedback;

        UnlockDeviceBootModeCommand(byte[] password, Consumer<? super Exception> feedback) {

            // A null password fails here with a NullPointerException because its length is read.
            this.password = Arrays.copyOf(password, password.length);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {

            sm.fire(new TriggerWithParameters2<>(Trigger.UNLOCK_BOOTMODE, byte[].class, Consumer.class),
                    password,
                    feedback.get()
            );
        }
    }

    /**
     * Sends a copy of the process data bytes with SET_PROCESS_DATA.
     */
    private class SetProcessDataCommand implements Runnable {

        private final byte[] bytes;

        SetProcessDataCommand(byte[] bytes) {

            // A null array fails here with a NullPointerException because its length is read.
            this.bytes = Arrays.copyOf(bytes, bytes.length);
        }

        @Override
        public void run() {

            sm.fire(new TriggerWithParameters1<>(Trigger.SET_PROCESS_DATA, byte[].class), bytes);
        }
    }

    /**
     * Shared by single and block writes. The parameter pairs are collected into a list when the
     * command is built, so the caller's Iterable is traversed once and not at run time.
     */
    private class WriteParametersCommand implements Runnable {

        private final List<Pair<Integer, byte[]>> params = new ArrayList<>();
        private final SoftReference<BiConsumer<Integer, ? super IsduException>> feedback;
        private final IsduRequestService.Attributes attributes;

        WriteParametersCommand(Iterable<Pair<Integer, byte[]>> parametersIterable,
                               boolean block,
                               boolean complete,
                               boolean appendToRead,
                               BiConsumer<Integer, ? super IsduException> feedback
        ) {

            // The pairs themselves are not copied, so the byte arrays inside stay shared with the
            // caller.
            parametersIterable.forEach(params::add);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
            // Attributes combine the block flag, the complete flag and the read-back flag chosen
            // by the caller.
            attributes = new IsduRequestService.Attributes(block, complete, appendToRead);
        }

        @Override
        public void run() {

            sm.fire(new TriggerWithParameters3<>(Trigger.WRITE_ISDU_REQUEST, Iterable.class, BiConsumer.class,
                            IsduRequestService.Attributes.class),
                    params,
                    feedback.get(),
                    attributes
            );
        }
    }

    /**
     * Created by fireNext for each index taken from secondaryDeque.
     */
    private class ReadParametersCommand implements Runnable {

        private final int index;

        ReadParametersCommand(int index) {

            this.index = index;
        }

        @Override
        public void run() {

            // The ISDU service takes an array, so the single index is wrapped as a one-element
            // array.
            sm.fire(new TriggerWithParameters1<>(Trigger.READ_ISDU_REQUEST, int[].class),
                    new int[]{index}
            );
        }
    }

    /**
     * Writes one blob in OPERATED through WRITE_BLOB_TRANSFERRING, which CANCEL can interrupt.
     */
    private class WriteBlobCommand implements Runnable {

        private final int blobId;
        private final byte[] bytes;
        private final SoftReference<Consumer<? super Exception>> feedback;

        WriteBlobCommand(int blobId, byte[] bytes, Consumer<? super Exception> feedback) {

            // Checked only when assertions are enabled: the blob id must be positive and the data
            // non-empty.
            assert blobId > 0 && bytes.length != 0;

            this.blobId = blobId;
            this.bytes = Arrays.copyOf(bytes, bytes.length);
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {

            sm.fire(new TriggerWithParameters3<>(Trigger.WRITE_BLOB_REQUEST, Integer.class, byte[].class,
                            Consumer.class),
                    blobId,
                    bytes,
                    feedback.get()
            );
        }
    }

    /**
     * Reads one blob through READ_BLOB_TRANSFERRING, which CANCEL can interrupt.
     */
    private class ReadBlobCommand implements Runnable {

        private final int blobId;
        private final SoftReference<Consumer<? super Exception>> feedback;

        ReadBlobCommand(int blobId, Consumer<? super Exception> feedback) {

            // Read requests use negative blob ids, the reverse of the write command's check.
            assert blobId < 0;

            this.blobId = blobId;
            this.feedback = new SoftReference<>(Objects.requireNonNull(feedback));
        }

        @Override
        public void run() {

            sm.fire(new TriggerWithParameters2<>(Trigger.READ_BLOB_REQUEST, Integer.class, Consumer.class),
                    blobId,
                    feedback.get()
            );
        }
    }

    /**
     * Lets a type expose the full agent API by implementing only getCommunicationAgent(). Every
     * default method delegates to that agent, including the ones that are private in
     * CommunicationAgent.
     */
    public interface Mixin extends DataChannel.Mixin {

        /**
         * Each call builds a fresh binding through the agent.
         */
        default BooleanBinding isCommunicationBusyBinding() {

            return getCommunicationAgent().isCommunicationBusyBinding();
        }

        default boolean isInCommunicationState(State state) {

            return getCommunicationAgent().isInState(state);
        }

        default CommunicationAgent.State getCommunicationState() {

            return getCommunicationAgent().getState();
        }

        default ReadOnlyObjectProperty<Throwable> communicationExceptionProperty() {

            return getCommunicationAgent().exceptionProperty();
        }

        default CommunicationAgent addIndexesToReadOnce(int... indexes) {

            return getCommunicationAgent().addIndexesToReadOnce(indexes);
        }

        default CommunicationAgent addIndexesToReadOnce(Collection<Integer> collection) {

            return getCommunicationAgent().addIndexesToReadOnce(collection);
        }

        default CommunicationAgent addIndexesToReadPeriodically(int... indexes) {

            return getCommunicationAgent().addIndexesToReadPeriodically(indexes);
        }

        default CommunicationAgent addIndexesToReadPeriodically(Collection<Integer> collection) {

            return getCommunicationAgent().addIndexesToReadPeriodically(collection);
        }

        default void connectAsync() {

            getCommunicationAgent().connectAsync();
        }

        default void disconnectAsync() {

            getCommunicationAgent().disconnectAsync();
        }

        default void disconnectImmediately() {

            getCommunicationAgent().disconnectImmediately();
        }

        default void switchDsStateAsync(DataChannel.DsState newDsState) {

            getCommunicationAgent().switchDsStateAsync(newDsState);
        }

        default void reconnectDeviceAsync() {

            getCommunicationAgent().reconnectDeviceAsync();
        }

        default void exitDeviceBootModeAsync() {

            getCommunicationAgent().exitDeviceBootModeAsync();
        }

        /**
         * Gives outside callers access to the agent's private boot-mode unlock.
         */
        default void unlockDeviceBootModeAsync(byte[] password, Consumer<? super Exception> feedback) {

            getCommunicationAgent().unlockDeviceBootModeAsync(password, feedback);
        }

        default void uploadDeviceFirmwareAsync(byte[] bytes, Consumer<? super Exception> feedback) {

            getCommunicationAgent().uploadDeviceFirmwareAsync(bytes, feedback);
        }

        default void activateDeviceFirmwareAsync(int activationRetryCounter, Consumer<? super Exception> feedback) {

            getCommunicationAgent().activateDeviceFirmwareAsync(activationRetryCounter, feedback);
        }

        default void setProcessDataAsync(byte... bytes) {

            getCommunicationAgent().setProcessDataAsync(bytes);
        }

        default void writeSingleParameterAsync(int index,
                                               byte[] bytes,
                                               boolean complete,
                                               BiConsumer<Integer, ? super IsduException> feedback
        ) {

            getCommunicationAgent().writeSingleParameterAsync(index, bytes, complete, feedback);
        }

        default void writeBlockParametersAsync(Iterable<Pair<Integer, byte[]>> parametersIterable,
                                               boolean complete,
                                               BiConsumer<Integer, ? super IsduException> feedback
        ) {

            getCommunicationAgent().writeBlockParametersAsync(parametersIterable, complete, feedback);
        }

        /**
         * Gives outside callers access to the agent's private cancelBlobTransfer, so its state
         * precondition applies to callers here.
         */
        default void cancelBlobTransfer() {

            getCommunicationAgent().cancelBlobTransfer();
        }

        default void writeBlobAsync(int blobId, byte[] bytes, Consumer<? super Exception> feedback) {

            getCommunicationAgent().writeBlobAsync(blobId, bytes, feedback);
        }

        default void readBlobAsync(int blobId, Consumer<? super Exception> feedback) {

            getCommunicationAgent().readBlobAsync(blobId, feedback);
        }

        /**
         * Satisfies DataChannel.Mixin with the agent's own channel, so both mixins see the same
         * DataChannel.
         */
        @Override
        default DataChannel getDataChannel() {

            return getCommunicationAgent().getDataChannel();
        }

        /**
         * The only abstract method. Implementations should return the same agent on every call,
         * because its queues and state live in that one instance.
         */
        CommunicationAgent getCommunicationAgent();
    }
}
