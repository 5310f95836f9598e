/*
 * Keeps one observable list of alert payloads and mirrors it into alertsBox: load() installs a
 * listener that rebuilds every alert node from the list on each change. Alerts are added without
 * duplicates (by equality) and removed by key. The nested listeners turn boolean or exception
 * property changes into alerts, keyed by the service's binding key or by the listener itself.
 * Alerts added before load() are kept in the list and appear when load() runs.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.alert.AlertPayload;
import de.dordarix.appl.alert.ExceptionAlert;
import de.dordarix.appl.alert.NotificationAlert;
import de.dordarix.appl.alert.ProcessAlert;
import de.dordarix.appl.alert.WarningAlert;
import de.dordarix.appl.service.AbstractService;

import java.util.Objects;
import java.util.function.Supplier;

import javafx.animation.PauseTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * A component that shows alerts (errors, warnings, notifications, running processes) in the box {@code alertsBox} of its view.
 */
public abstract class AlertBasedComponent extends AbstractComponent {

    /**
     * The base of the factories of alert based components.
     */
    public static class AbstractFactory extends AbstractComponent.AbstractFactory {
    }

    /**
     * The list is the only source of the shown alerts; alertsBox children are replaced from it on
     * every change, so nodes put into alertsBox directly are lost at the next change.
     */
    private final ObservableList<AlertPayload> alerts = FXCollections.observableArrayList();

    @FXML
    VBox alertsBox;

    protected AlertBasedComponent() {
    }

    protected AlertBasedComponent(final AbstractFactory factory) {
        super(factory);
    }

    @Override
    public Parent load() {
        final Parent root = super.load();
        // Every node is rebuilt on any change, not only the changed one, so createAlertNode and
        // customize run again for all alerts each time.
        final InvalidationListener show = observable ->
                alertsBox.getChildren().setAll(alerts.stream().map(this::createAlertNode).toList());
        alerts.addListener(show);
        // The listener only fires on later changes, so this first call shows alerts added before
        // loading.
        show.invalidated(alerts);
        return root;
    }

    public void addAlert(final AlertPayload alert) {
        addAlert(alert, false);
    }

    /**
     * Shows an alert, unless an equal one is shown.
     *
     * @param alert the alert
     * @param isReplace whether the alerts with the same key are removed first
     */
    public void addAlert(final AlertPayload alert, final boolean isReplace) {
        // Removal by key runs before the duplicate check, so an equal alert that carried this key
        // no longer blocks the add.
        if (isReplace) {
            removeAlertsByKey(alert.getKey());
        }
        if (!alerts.contains(alert)) {
            alerts.add(alert);
        }
    }

    public void removeAlertsByKey(final Object key) {
        // The predicate from byKey selects every alert with this key, so zero, one or many can be
        // removed.
        alerts.removeIf(AlertPayload.byKey(key));
    }

    private Node createAlertNode(final AlertPayload alert) {
        final Label message = new Label(alert.getLocalizedMessage(getResources()));
        message.setWrapText(true);

        // Process alerts lead with a spinning indicator; other types get an empty Label in that
        // slot instead.
        final HBox node = new HBox(alert.getType() == AlertPayload.Type.PROCESS_ALERT ? new ProgressIndicator() : new Label(), message);
        // The type name becomes a style class, e.g. PROCESS_ALERT gives "process-alert", next to
        // the common "alert" class.
        node.getStyleClass().addAll("alert", alert.getType().name().toLowerCase().replace('_', '-'));
        // Runs after the style classes are set, so the alert can adjust the finished node.
        alert.customize(node, getResources());

        if (!alert.isHideRemoveButton()) {
            // The spacer grows to take all free width and pushes the remove button to the right
            // edge.
            final Region space = new Region();
            HBox.setHgrow(space, Priority.ALWAYS);
            final Button remove = new Button("\u00d7");
            remove.setOnAction(event -> {
                // Removing from the list triggers the rebuild; onRemove is called only after the
                // alert is gone.
                alerts.remove(alert);
                alert.onRemove();
            });
            node.getChildren().addAll(space, remove);
        }

        return node;
    }

    /**
     * Shows the progress of a service as a process alert, and its failure as an exception alert.
     *
     * @param <T> the type of the service's result
     */
    public class RunningPropertyListener<T> implements ChangeListener<Boolean> {

        private final AbstractService<T> service;

        private final BooleanProperty isInBackgroundProperty;

        private final boolean isHideProcess;

        public RunningPropertyListener(final AbstractService<T> service) {
            this(service, false, false);
        }

        /**
         * @param service the service
         * @param isInBackground whether neither progress nor failure is shown
         * @param isHideProcess whether the progress is not shown
         */
        public RunningPropertyListener(final AbstractService<T> service, final boolean isInBackground, final boolean isHideProcess) {
            this.service = Objects.requireNonNull(service);
            // Kept as a property so the background mode can change while the service runs; it is
            // read at each start and on each error.
            this.isInBackgroundProperty = new SimpleBooleanProperty(isInBackground);
            this.isHideProcess = isHideProcess;
        }

        public AbstractService<T> getService() {
            return service;
        }

        public Object getAlertsBindingKey() {
            return service.getAlertsBindingKey();
        }

        public BooleanProperty isInBackgroundProperty() {
            return isInBackgroundProperty;
        }

        public boolean isInBackground() {
            return isInBackgroundProperty.get();
        }

        public boolean isNotInBackground() {
            return !isInBackground();
        }

        @Override
        public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean isRunning) {
            // Each transition first removes this service's previous alert, so a start clears an
            // old exception alert and a stop clears the process alert.
            removeAlertsByKey(getAlertsBindingKey());

            if (isRunning) {
                onStart();
                if (isNotInBackground() && !isHideProcess) {
                    // A null title is shown as an empty message; the alert's action cancels the
                    // service.
                    addAlert(new ProcessAlert(getAlertsBindingKey(), Objects.toString(service.getTitle(), ""), service::cancel));
                }
                return;
            }

            // Only SUCCEEDED and FAILED have hooks; a stop in any other state, such as a cancel,
            // leaves no alert.
            switch (service.getState()) {
                case SUCCEEDED -> onSuccess(service.getValue());
                case FAILED -> onError(service.getException());
                default -> { }
            }
        }

        protected void onStart() {
        }

        protected void onSuccess(final T value) {
        }

        /**
         * Overrides that still want the exception alert must call this implementation.
         */
        protected void onError(final Throwable throwable) {
            if (isNotInBackground()) {
                addAlert(new ExceptionAlert(getAlertsBindingKey(), throwable));
            }
        }
    }

    /**
     * Shows a notification or a warning while a flag is raised.
     */
    public class FlagPropertyListener implements ChangeListener<Boolean> {

        private final PauseTransition delay;

        /**
         * Read when the delay ends, not at construction, so the text reflects the state at display
         * time.
         */
        private final Supplier<String> message;

        public FlagPropertyListener(final String message, final boolean isWarning) {
            this(Duration.ZERO, () -> message, isWarning);
        }

        public FlagPropertyListener(final Duration delay, final String message, final boolean isWarning) {
            this(delay, () -> message, isWarning);
        }

        public FlagPropertyListener(final Supplier<String> message, final boolean isWarning) {
            this(Duration.ZERO, message, isWarning);
        }

        /**
         * @param delay how long the flag must stay raised before it is shown
         * @param message the message
         * @param isWarning whether a warning is shown, else a notification
         */
        public FlagPropertyListener(final Duration delay, final Supplier<String> message, final boolean isWarning) {
            this.delay = new PauseTransition(delay);
            this.message = Objects.requireNonNull(message);
            // The listener itself is the alert key, so each listener removes exactly its own
            // alert.
            this.delay.setOnFinished(event -> addAlert(isWarning
                    ? new WarningAlert(this, this.message.get())
                    : new NotificationAlert(this, this.message.get())));
        }

        @Override
        public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean isRaised) {
            // Stopping first drops a pending alert: with a 2 s delay, a flag raised and lowered
            // after 1 s shows nothing.
            delay.stop();
            removeAlertsByKey(this);
            if (isRaised) {
                delay.playFromStart();
            }
        }
    }

    /**
     * Shows each new exception of an exception property.
     */
    public class ExceptionPropertyListener implements Listener<ObservableValue<? extends Throwable>, Throwable> {

        @Override
        public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue, final Throwable exception) {
            // A null value, such as a cleared property, is ignored and leaves the shown alert; a
            // new exception replaces this listener's previous one.
            if (Objects.nonNull(exception)) {
                addAlert(new ExceptionAlert(this, exception), true);
            }
        }
    }
}
