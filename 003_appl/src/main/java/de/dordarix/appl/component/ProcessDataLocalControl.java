/*
 * Edits one process data-out value, whose editor text is bound both ways to the reference's local
 * value slot. What the set button does depends on two flags this class only exposes and never
 * sets. When isAnyNotModified is true, set sends empty process data; otherwise it runs the setAll
 * callback. Erase clears this value or, when more than two are modified, runs the eraseAll
 * callback. Converter exceptions mark the editor and block setting.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.Selectable;

import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.inject.Inject;

/**
 * Editor of a process data-out value: sets the modified values, or invalidates the process data-out if none is modified.
 */
public abstract class ProcessDataLocalControl extends AbstractComponent
        implements Activable, Selectable, ValueSlot.Mixin, CommunicationAgent.Mixin {

    /**
     * Must have a local slot; getValueSlot reads it with get().
     */
    private final ProcessDataEntityReference reference;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty isSelectedProperty = new SimpleBooleanProperty();

    /**
     * These three flags are only read here; the owner supplies their values through the property
     * getters.
     */
    private final BooleanProperty isAnyNotModifiedProperty = new SimpleBooleanProperty();
    private final BooleanProperty isMoreThanTwoModifiedProperty = new SimpleBooleanProperty();
    private final BooleanProperty isAnyConverterExceptionProperty = new SimpleBooleanProperty();

    @Inject CommunicationAgent communicationAgent;

    @Override public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    private ProcessDataLocalControl(Factory factory, ProcessDataEntityReference reference) {
        super(factory);
        this.communicationAgent = factory.communicationAgent;
        this.reference = Objects.requireNonNull(reference);
    }

    @FXML ComboBox<String> comboBox;
    @FXML SplitMenuButton setButton;
    @FXML MenuItem eraseItem;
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

    public boolean isAnyNotModified() {
        return isAnyNotModifiedProperty.get();
    }

    public BooleanProperty isAnyNotModifiedProperty() {
        return isAnyNotModifiedProperty;
    }

    public boolean isMoreThanTwoModified() {
        return isMoreThanTwoModifiedProperty.get();
    }

    public BooleanProperty isMoreThanTwoModifiedProperty() {
        return isMoreThanTwoModifiedProperty;
    }

    public BooleanProperty isAnyConverterExceptionProperty() {
        return isAnyConverterExceptionProperty;
    }

    @Override protected void initialize(ResourceBundle bundle) {
        comboBox.setEditable(true);
        comboBox.setPromptText(i18n(getDatatype().getPromptText()));
        comboBox.getEditor().textProperty().bindBidirectional(valueProperty());
        // Toggles the validation-error pseudo class on the editor whenever the conversion of the
        // text fails or recovers.
        hold(isConverterExceptionBinding()).addListener((observable, oldValue, newValue) -> comboBox.getEditor().pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"), newValue));

        // Single values are offered as choices; otherwise the popup is closed as soon as it opens,
        // so the box acts as a plain text field.
        if (hasNumericDatatype() && getNumericDatatype().get().hasSingleValues()) {
            comboBox.getItems().addAll(getNumericDatatype().get().formatSingleValues());
        }
        else {
            comboBox.getStyleClass().add("hidden-popup");
            comboBox.setOnShown(event -> comboBox.hide());
        }

        // Label priority: invalidate, then set all, then set.
        setButton.textProperty().bind(Bindings.when(isAnyNotModifiedProperty()).then(getString("gui.button.invalidate"))
        .otherwise(Bindings.when(isMoreThanTwoModifiedProperty()).then(getString("gui.button.setall"))
        .otherwise(getString("gui.button.set"))));
        // process data can only be set in operation; a value is set together with all other modified values
        setButton.disableProperty().bind(isActiveProperty().not().or(isAnyConverterExceptionProperty())
        .or(isAnyNotModifiedProperty().not().and(isValueExistBinding().not())));

        eraseItem.textProperty().bind(Bindings.when(isMoreThanTwoModifiedProperty())
        .then(getString("gui.button.eraseall")).otherwise(getString("gui.button.erase")));
        // Nothing can be erased while the button invalidates.
        eraseItem.disableProperty().bind(isAnyNotModifiedProperty());

        // The exception text is treated as a resource key and translated.
        errorLabel.textProperty().bind(Observables.convert(converterExceptionProperty(), this::i18n, ""));
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotEmpty());

        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(converterExceptionProperty());
    }

    protected abstract void eraseAll();
    protected abstract void setAll();

    @FXML void onErase(ActionEvent event) {
        // With more than two modified values the callback erases them all; otherwise only this
        // value is cleared.
        if (isMoreThanTwoModified()) {
            eraseAll();
            return;
        }
        clear();
    }

    @FXML void onKeyPressed(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
            // Fire has no effect while the button is disabled, so Enter obeys the same rules as a
            // click.
            setButton.fire();
        }
    }

    @FXML void onSet(ActionEvent event) {
        if (isAnyNotModified()) {
            // no data invalidates the process data-out
            setProcessDataAsync();
            return;
        }
        setAll();
    }

    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject CommunicationAgent communicationAgent;

        public ProcessDataLocalControl createInstance(ProcessDataEntityReference reference,
                Runnable eraseAllCallback,
                Runnable setAllCallback)
        {
            // Checked only when assertions are enabled; otherwise an empty slot fails later in
            // getValueSlot.
            assert reference.getLocalSlot().isPresent();

            return new ProcessDataLocalControl(this, reference) {

                @Override protected void eraseAll() {
                    eraseAllCallback.run();
                }

                @Override protected void setAll() {
                    setAllCallback.run();
                }
            };
        }
    }
}
