package de.dordarix.appl.service.comm;

import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.State;

import java.io.IOException;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;
import javafx.util.Duration;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Service for cyclic {@link #master master}-{@link MasterCommunication#getStatus() access} via a
 * {@link MasterCommunication.Status status object}.
 * <p>
 * Process data and state are polled periodically. {@linkplain Event Events} are only read when the status reports
 * one and the port is not in state {@link State#PREOPERATE}.
 * <p>
 * The service is not {@link #restart restarted} automatically after an {@linkplain Exception exception} has
 * occurred.
 */
public class StateScheduledService extends ScheduledService<Void> {

    @Inject
    MasterCommunication master;

    /**
     * @see #zalraDexStateProperty()
     */
    private final ReadOnlyObjectWrapper<de.dordarix.comm.zalradex.State> zalraDexStateWrapper = new ReadOnlyObjectWrapper<>(de.dordarix.comm.zalradex.State.INACTIVE);
    /**
     * @see #processDataOutProperty()
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, byte[]>> processDataOutWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * @see #processDataInProperty()
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, byte[]>> processDataInWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * @see #eventProperty()
     */
    private final ReadOnlyObjectWrapper<Pair<Instant, Event>> eventWrapper = new ReadOnlyObjectWrapper<>();

    public StateScheduledService() {
        // After a failure, polling stops until restart() is called.
        setRestartOnFailure(false);
        // Status is polled every 300 ms.
        setPeriod(Duration.millis(300));
    }

    public ReadOnlyObjectProperty<de.dordarix.comm.zalradex.State> zalraDexStateProperty() {
        return zalraDexStateWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, byte[]>> processDataOutProperty() {
        return processDataOutWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, byte[]>> processDataInProperty() {
        return processDataInWrapper.getReadOnlyProperty();
    }

    /**
     * Empty until the first event has been read. The last event is kept, not cleared, on later
     * polls.
     */
    public Optional<Pair<Instant, Event>> getEvent() {
        return Optional.ofNullable(eventWrapper.get());
    }

    public ReadOnlyObjectProperty<Pair<Instant, Event>> eventProperty() {
        return eventWrapper.getReadOnlyProperty();
    }

    @Override
    public void restart() {
        // The state is reset to INACTIVE after super.restart(), so listeners see INACTIVE until
        // the first poll delivers a state.
        super.restart();
        zalraDexStateWrapper.set(de.dordarix.comm.zalradex.State.INACTIVE);
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<>() {
            @Override
            protected Void call() throws IOException {

                // query and apply current state
                final MasterCommunication.Status status = master.getStatus();
                // All three updates use the single status snapshot. The timestamps are taken on
                // the FX thread and may differ slightly.
                Platform.runLater(() -> zalraDexStateWrapper.set(status.state()));
                Platform.runLater(() -> processDataOutWrapper.set(new Pair<>(Instant.now(), status.pdOut())));
                Platform.runLater(() -> processDataInWrapper.set(new Pair<>(Instant.now(), status.pdIn())));

                // query and apply current IO-Link event
                if (status.isEvent() && !Objects.equals(status.state(), de.dordarix.comm.zalradex.State.PREOPERATE)) {
                    final Event event = master.readEvent();
                    Platform.runLater(() -> eventWrapper.set(new Pair<>(Instant.now(), event)));
                }

                return null;
            }
        };
    }

}
