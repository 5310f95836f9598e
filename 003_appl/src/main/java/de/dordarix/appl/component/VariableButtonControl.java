/*
 * Shows one button that writes the bytes of its referenced variable to the device asynchronously
 * at the reference's ISDU index and subindex. It then shows either the reference's completion
 * message or the ISDU error. The class is abstract with a private constructor, so instances come
 * only from Factory.createInstance, whose anonymous subclass implements lookupIsduException with
 * the caller's function. The button is enabled only while isActiveProperty is true.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.reference.ButtonVariableEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.mixin.ValueSlotErrorMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Selectable;
import de.dordarix.comm.zalradex.IsduException;

import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Button which writes the button value of its variable, e.g. a system command.
 */
public abstract class VariableButtonControl extends AbstractComponent
        implements Activable, Selectable, ValueSlotErrorMixin, CommunicationAgent.Mixin {

    private final ButtonVariableEntityReference reference;
    private final boolean isDataStorageSupport;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty isSelectedProperty = new SimpleBooleanProperty();

    @Inject CommunicationAgent communicationAgent;

    @Override public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    /**
     * The communication agent is copied from the factory here, so it is set before any method of
     * the mixin runs.
     */
    private VariableButtonControl(Factory factory, ButtonVariableEntityReference reference, boolean isDataStorageSupport) {
        super(factory);
        this.communicationAgent = factory.communicationAgent;
        this.reference = Objects.requireNonNull(reference);
        this.isDataStorageSupport = isDataStorageSupport;
    }

    @FXML Button button;
    @FXML Label messageLabel;
    @FXML Label errorLabel;

    @Override public ValueSlot getValueSlot() {
        return reference.getLocalSlot().get();
    }

    @Override public BooleanProperty isActiveProperty() {
        return isActiveProperty;
    }

    @Override public BooleanProperty isSelectedProperty() {
        return isSelectedProperty;
    }

    @Override protected void initialize(ResourceBundle bundle) {
        // The button shows the reference's action description, or the result of getValue() when
        // there is none.
        button.setText(reference.getActionDescription().orElse(getValue()));
        // offline there is no device to command
        button.disableProperty().bind(isActiveProperty().not());

        messageLabel.visibleProperty().bind(messageLabel.textProperty().isNotEmpty());

        // The error text, tooltip and visibility are all derived from the ISDU exception through
        // the mixin's bindings, so setting or clearing the exception updates all three.
        errorLabel.textProperty().bind(createErrorBinding());
        errorLabel.tooltipProperty().bind(createTooltipBinding(createErrorDescriptionBinding()));
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotEmpty());

        // Each indicator is bound to a source: the success one follows the message text and the
        // failure one follows the ISDU exception.
        hold(new ChangeIndicator<>(parent, SUCCESS_PSEUDO_CLASS)).bind(messageLabel.textProperty());
        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(isduExceptionProperty());
    }

    @FXML void onPress(ActionEvent event) {
        // The previous error and message are cleared before writing, so a stale result cannot
        // remain next to the new one while the request is pending.
        clearIsduException();
        messageLabel.setText("");

        writeSingleParameterAsync(reference.getVariableIsduIndex(),
        reference.getVariableIsduSubindex(),
        getBytes(),
        isDataStorageSupport,
        this::onIsduResponse);
    }

    /**
     * The callback either records the exception, which shows the error label, or sets the
     * completion message. It never does both, so only one of the two labels becomes visible per
     * press.
     */
    private void onIsduResponse(int index, int subindex, IsduException exception) {
        if (Objects.nonNull(exception)) {
            setIsduException(exception);
            return;
        }

        // Without a completion message the text stays empty and the message label stays hidden.
        messageLabel.setText(reference.getCompleteMessage().orElse(""));
    }

    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject CommunicationAgent communicationAgent;

        public VariableButtonControl createInstance(ButtonVariableEntityReference reference,
                boolean isDataStorageSupport,
                Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException)
        {
            // The anonymous subclass keeps the caller's lookup function, which turns an
            // IsduException into the text and optional description that the error bindings
            // display.
            return new VariableButtonControl(this, reference, isDataStorageSupport) {

                @Override public Pair<String, Optional<String>> lookupIsduException(IsduException e) {
                    return lookupIsduException.apply(e);
                }
            };
        }
    }
}
