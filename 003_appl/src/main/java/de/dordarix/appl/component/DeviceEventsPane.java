/*
 * Shows a caller-owned list of timestamped device events in a table. The list is wrapped in a
 * SortedList bound to the table's comparator, so clicking a header reorders the view without
 * touching the source. Each column takes one part of the pair and formats it: the arrival time,
 * the code in hex, the type and mode via resource keys, and the name via the factory's function.
 */
package de.dordarix.appl.component;

import de.dordarix.comm.zalradex.Event;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

/**
 * The pane that lists the last events reported by the connected device.
 */
public abstract class DeviceEventsPane extends AbstractComponent {

    /**
     * Only the time of day with milliseconds is shown; the date is dropped.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    @FXML
    TableView<Pair<Instant, Event>> eventsView;

    @FXML
    TableColumn<Pair<Instant, Event>, Instant> eventsTimeColumn;

    @FXML
    TableColumn<Pair<Instant, Event>, Integer> eventsCodeColumn;

    @FXML
    TableColumn<Pair<Instant, Event>, Event.Type> eventsTypeColumn;

    @FXML
    TableColumn<Pair<Instant, Event>, Event.Mode> eventsModeColumn;

    @FXML
    TableColumn<Pair<Instant, Event>, String> eventsNameColumn;

    /**
     * The last events with the instant of their arrival.
     */
    private final ObservableList<Pair<Instant, Event>> lastEvents;

    private DeviceEventsPane(final Factory factory, final ObservableList<Pair<Instant, Event>> lastEvents) {
        super(factory);
        this.lastEvents = Objects.requireNonNull(lastEvents);
    }

    /**
     * @param event the event
     * @return the name of the event
     */
    protected abstract String localize(Event event);

    @Override
    protected void initialize(final ResourceBundle bundle) {
        // Without a comparator the sorted view keeps the source order until a column is sorted.
        final SortedList<Pair<Instant, Event>> sortedEvents = lastEvents.sorted();
        sortedEvents.comparatorProperty().bind(eventsView.comparatorProperty());
        eventsView.setItems(sortedEvents);
        eventsView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        eventsTimeColumn.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue().getKey()));
        eventsTimeColumn.setCellFactory(column -> new TableCell<>() {
            @Override
            protected void updateItem(final Instant item, final boolean empty) {
                super.updateItem(item, empty);
                // Converted in the system default zone.
                setText(Objects.isNull(item) ? null : DATE_TIME_FORMATTER.format(LocalDateTime.ofInstant(item, ZoneId.systemDefault())));
            }
        });

        eventsCodeColumn.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue().getValue().code()));
        eventsCodeColumn.setCellFactory(column -> new TableCell<>() {
            @Override
            protected void updateItem(final Integer item, final boolean empty) {
                super.updateItem(item, empty);
                // Code as four uppercase hex digits with an "h" suffix, e.g. 6144 gives "1800h".
                setText(Objects.isNull(item) ? null : String.format("%04Xh", item));
            }
        });

        // Sorts by constant name, i.e. alphabetically, not by ordinal or shown text.
        eventsTypeColumn.setComparator(Comparator.comparing(Enum::name));
        eventsTypeColumn.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue().getValue().type()));
        eventsTypeColumn.setCellFactory(column -> new TableCell<>() {
            @Override
            protected void updateItem(final Event.Type item, final boolean empty) {
                super.updateItem(item, empty);
                setText(Objects.isNull(item) ? null : getString(getKey(item)));
            }
        });

        eventsModeColumn.setComparator(Comparator.comparing(Enum::name));
        eventsModeColumn.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue().getValue().mode()));
        eventsModeColumn.setCellFactory(column -> new TableCell<>() {
            @Override
            protected void updateItem(final Event.Mode item, final boolean empty) {
                super.updateItem(item, empty);
                setText(Objects.isNull(item) ? null : getString(getKey(item)));
            }
        });

        // No cell factory is set here; localize runs each time a cell value is requested.
        eventsNameColumn.setCellValueFactory(features -> new SimpleStringProperty(localize(features.getValue().getValue())));
    }

    private String getKey(final Event.Type type) {
        return switch (type) {
            case ERROR -> "gui.pane.events.type.error";
            case WARNING -> "gui.pane.events.type.warning";
            // RESERVED throws, so rendering an event of that type raises an exception in the cell
            // update.
            case RESERVED -> throw new IllegalStateException("Unknown / unsupported IO-Link event type");
            case NOTIFICATION -> "gui.pane.events.type.notification";
        };
    }

    private String getKey(final Event.Mode mode) {
        return switch (mode) {
            case APPEARS -> "gui.pane.events.mode.appear";
            case SINGLESHOT -> "gui.pane.events.mode.single";
            case DISAPPEARS -> "gui.pane.events.mode.disappear";
            case RESERVED -> throw new IllegalStateException("Unknown / unsupported IO-Link event mode");
        };
    }

    /**
     * The {@link DeviceEventsPane} factory.
     */
    public static class Factory extends AbstractComponent.AbstractFactory {

        /**
         * @param lastEvents the list of the last events, shown as it changes
         * @param localize the function that names an event
         * @return a new {@link DeviceEventsPane}
         */
        public DeviceEventsPane createInstance(final ObservableList<Pair<Instant, Event>> lastEvents,
                final Function<? super Event, String> localize) {
            // An anonymous subclass supplies localize from the given function.
            return new DeviceEventsPane(this, lastEvents) {
                @Override
                protected String localize(final Event event) {
                    return localize.apply(event);
                }
            };
        }
    }
}
