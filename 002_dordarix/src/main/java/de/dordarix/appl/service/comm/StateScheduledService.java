/*
 * Polls the master's status about every 300 ms as a ScheduledService and mirrors it into read-only
 * properties. Each poll takes one status snapshot and queues the state, output data and input
 * data, each with a timestamp, onto the FX thread via Platform.runLater. When the status flags an
 * event outside PREOPERATE, the poll also reads that event and publishes it. Restart on failure is
 * off, so a single exception from the master ends polling until the service is started again.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.State;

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
 * @see #start()
 * @see #cancel()
 * @see #restart()
 */
public class StateScheduledService extends ScheduledService<Void> {

    @Inject
    MasterCommunication master;

    /**
     * Starts as INACTIVE and is set back to INACTIVE on restart, so the state is INACTIVE until
     * the next poll publishes one.
     */
    private final ReadOnlyObjectWrapper<State> zalraDexStateWrapper = new ReadOnlyObjectWrapper<>(State.INACTIVE);
    private final ReadOnlyObjectWrapper<Pair<Instant, byte[]>> processDataOutWrapper = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Pair<Instant, byte[]>> processDataInWrapper = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Pair<Instant, Event>> eventWrapper = new ReadOnlyObjectWrapper<>();

    public StateScheduledService() {
        setRestartOnFailure(false);
        setPeriod(Duration.millis(300));
    }

    /**
     * @return IO-Link-Status
     */
    public ReadOnlyObjectProperty<State> zalraDexStateProperty() {
        return zalraDexStateWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, byte[]>> processDataOutProperty() {
        return processDataOutWrapper.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Pair<Instant, byte[]>> processDataInProperty() {
        return processDataInWrapper.getReadOnlyProperty();
    }

    /**
     * <br>
     * für {@link #eventProperty()} mit null-Werten
     *
     * @return letztes Event mit Zeitstempel, leer falls noch keines gelesen wurde
     */
    public Optional<Pair<Instant, Event>> getEvent() {
        return Optional.ofNullable(eventWrapper.get());
    }


    public ReadOnlyObjectProperty<Pair<Instant, Event>> eventProperty() {
        return eventWrapper.getReadOnlyProperty();
    }

    @Override
    public void restart() {
        super.restart();
        // Set after super.restart on the calling FX thread. Updates that the previous task had
        // already posted via runLater still run afterwards and may overwrite this value.
        zalraDexStateWrapper.set(State.INACTIVE);
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                final var status = master.getStatus();

                Platform.runLater(() -> zalraDexStateWrapper.set(status.state()));

                // Each process-data pair is a new object whose Instant.now() runs separately on
                // the FX thread. Their timestamps are the update time, not the poll time, and can
                // differ slightly.
                Platform.runLater(() -> processDataOutWrapper.set(
                        new Pair<>(Instant.now(), status.pdOut())
                ));

                Platform.runLater(() -> processDataInWrapper.set(
                        new Pair<>(Instant.now(), status.pdIn())
                ));

                // In PREOPERATE a flagged event is not read, so eventProperty keeps its previous
                // value for that poll.
                if (status.isEvent() && !Objects.equals(status.state(), State.PREOPERATE)) {
                    final var newEvent = master.readEvent();

                    Platform.runLater(() -> {
                        eventWrapper.set(new Pair<>(Instant.now(), newEvent));
                    });
                }

                return null;
            }
        };
    }

}
