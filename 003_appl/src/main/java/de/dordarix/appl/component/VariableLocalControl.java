/*
 * Provides an editable control for one variable's local value. The combo box shows the local
 * slot's value, and the split button either writes it to the device over ISDU or, when the control
 * is inactive, hands the bytes to the remote slot through setIrrelevantBytes. initialize wires the
 * combo box, the value property, the button texts and handlers, and the error display together.
 * When isMoreThanTwoModified is set and no converter exception is flagged, the button and erase
 * item switch to the all-variants, which run caller-supplied callbacks. Write results return
 * through onIsduResponse, which records the failure or clears the local value.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.datatype.NumericDatatype;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.mixin.ValueSlotErrorMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Selectable;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Pair;

import javax.inject.Inject;

public abstract class VariableLocalControl extends AbstractComponent
        implements Activable, Selectable, ValueSlotErrorMixin, CommunicationAgent.Mixin {

    /**
     * Source of both the local and remote slots and of the ISDU index and subindex used by
     * onWrite.
     */
    private final VariableEntityReference reference;
    private final boolean isBlockParameterSupport;
    private final boolean isDataStorageSupport;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty isSelectedProperty = new SimpleBooleanProperty();

    /**
     * Set from outside this class; it is only read here, combined with the converter-exception
     * flag in initialize.
     */
    private final BooleanProperty isMoreThanTwoModifiedProperty = new SimpleBooleanProperty();
    private final BooleanProperty isAnyConverterExceptionProperty = new SimpleBooleanProperty();

    @Inject CommunicationAgent communicationAgent;

    @Override public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    private VariableLocalControl(Factory factory,
            VariableEntityReference reference,
            boolean isBlockParameterSupport,
            boolean isDataStorageSupport)
    {
        super(factory);
        // The agent is taken from the factory's injected field.
        this.communicationAgent = factory.communicationAgent;
        this.reference = Objects.requireNonNull(reference);
        this.isBlockParameterSupport = isBlockParameterSupport;
        this.isDataStorageSupport = isDataStorageSupport;
    }

    @FXML ComboBox<String> comboBox;
    @FXML SplitMenuButton writeButton;
    @FXML MenuItem eraseItem;
    @FXML Label errorLabel;

    public boolean isBlockParameterSupport() {
        return isBlockParameterSupport;
    }

    public boolean isDataStorageSupport() {
        return isDataStorageSupport;
    }

    /**
     * Calls get() on the local slot, so it throws if the reference has none; createInstance only
     * asserts presence, and asserts are checked only when assertions are enabled.
     */
    @Override public ValueSlot getValueSlot() {
        return reference.getLocalSlot().get();
    }

    @Override public BooleanProperty isActiveProperty() {
        return isActiveProperty;
    }

    @Override public BooleanProperty isSelectedProperty() {
        return isSelectedProperty;
    }

    public boolean isMoreThanTwoModified() {
        return isMoreThanTwoModifiedProperty.get();
    }

    public BooleanProperty isMoreThanTwoModifiedProperty() {
        return isMoreThanTwoModifiedProperty;
    }

    public boolean isAnyConverterException() {
        return isAnyConverterExceptionProperty.get();
    }

    public BooleanProperty isAnyConverterExceptionProperty() {
        return isAnyConverterExceptionProperty;
    }

    @Override protected void initialize(ResourceBundle bundle) {
        // Model-to-view direction: each change of the value makes the combo box select the same
        // string.
        valueProperty().addListener(weak((observable, oldValue, newValue) -> comboBox.getSelectionModel().select(newValue)));

        // A numeric datatype without value ranges gets a non-editable combo box whose selection
        // sets the value, with a null selection becoming an empty string. Any other datatype gets
        // an editable combo box whose editor text is bound both ways to the value.
        if (hasNumericDatatype() && !getNumericDatatype().get().hasValuesRanges()) {
            comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
            setValue(Objects.isNull(newValue) ? "" : newValue));

            // The current state is applied once here because the listener below fires only on
            // later changes.
            comboBox.pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"), isIsduException());
            hold(isIsduExceptionBinding()).addListener((observable, oldValue, newValue) -> comboBox.pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"), newValue));
        }
        else {
            comboBox.setEditable(true);
            comboBox.setPromptText(i18n(getDatatype().getPromptText()));
            comboBox.getEditor().textProperty().bindBidirectional(valueProperty());

            comboBox.getEditor().pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"), isAnyErrors());
            hold(isAnyErrorsBinding()).addListener((observable, oldValue, newValue) -> comboBox.getEditor().pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"), newValue));
        }

        // Only numeric datatypes with single values fill the drop-down; otherwise the popup is
        // styled as hidden and closed as soon as it shows.
        if (hasNumericDatatype() && getNumericDatatype().get().hasSingleValues()) {
            comboBox.getItems().addAll(getNumericDatatype().get().formatSingleValues());
        }
        else {
            comboBox.getStyleClass().add("hidden-popup");
            comboBox.setOnShown(event -> comboBox.hide());
        }

        // For example, with isMoreThanTwoModified true and no converter exception, the binding is
        // true, so the button runs onWriteAll and reads "writeall" or "simulateall" depending on
        // isActive; if either condition fails, it runs onWrite.
        BooleanBinding binding = isMoreThanTwoModifiedProperty().and(isAnyConverterExceptionProperty().not());

        writeButton.onActionProperty().bind(Bindings.when(binding)
        .then((EventHandler<ActionEvent>) this::onWriteAll).otherwise(this::onWrite));
        writeButton.textProperty().bind(Bindings.when(binding)
        .then(Bindings.when(isActiveProperty()).then(getString("gui.button.writeall"))
        .otherwise(getString("gui.button.simulateall")))
        .otherwise(Bindings.when(isActiveProperty()).then(getString("gui.button.write"))
        .otherwise(getString("gui.button.simulate"))));

        // Writing is blocked while there is no value or this control's converter reports an
        // exception.
        writeButton.disableProperty().bind(isValueExistBinding().not().or(isConverterExceptionBinding()));

        eraseItem.onActionProperty().bind(Bindings.when(binding)
        .then((EventHandler<ActionEvent>) this::onEraseAll).otherwise(this::onErase));
        eraseItem.textProperty().bind(Bindings.when(binding)
        .then(getString("gui.button.eraseall")).otherwise(getString("gui.button.erase")));

        errorLabel.textProperty().bind(createErrorBinding());
        errorLabel.tooltipProperty().bind(createTooltipBinding(createErrorDescriptionBinding()));
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotEmpty());

        // Both indicators mark the parent with FAIL_PSEUDO_CLASS, one for converter exceptions and
        // one for ISDU exceptions.
        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(converterExceptionProperty());
        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(isduExceptionProperty());
    }

    protected abstract void eraseAll();
    protected abstract void writeAll();

    @FXML void onErase(ActionEvent event) {
        clear();
    }

    @FXML void onEraseAll(ActionEvent event) {
        eraseAll();
    }

    /**
     * The three checks are independent: function keys go to the parent, Escape selects the editor
     * text, and Enter fires the button, so it runs whichever handler the binding currently
     * selects.
     */
    @FXML void onKeyPressed(KeyEvent event) {
        if (event.getCode().isFunctionKey()) {
            parent.fireEvent(event);
        }
        if (event.getCode().equals(KeyCode.ESCAPE)) {
            comboBox.getEditor().selectAll();
        }
        if (event.getCode().equals(KeyCode.ENTER)) {
            writeButton.fire();
        }
    }

    @FXML void onWrite(ActionEvent event) {
        // Simulation path: no device traffic; the bytes go to the remote slot and the local value
        // is emptied.
        if (isNotActive()) {
            reference.getRemoteSlot().setIrrelevantBytes(getBytes());
            setValue("");
            return;
        }

        // A stale error from the previous write is cleared before the new request.
        clearIsduException();

        // Without subindex access, the composite bytes are sent to the whole index; with it, only
        // this variable's bytes are sent to its own subindex.
        int variableIsduIndex = reference.getVariableIsduIndex();

        // key holds (index, subindex), value holds the payload
        Pair<Pair<Integer, Integer>, byte[]> pair = !reference.hasVariableSubindexAccess() ?
        isdu(variableIsduIndex, getCompositeBytes()) : isdu(variableIsduIndex, reference.getVariableIsduSubindex(), getBytes());

        // DEVICE_ACCESS_LOCKS always goes through the single-parameter write, even when block
        // parameters are supported.
        if (isBlockParameterSupport && reference.getVariableIsduIndex() != IsduIndex.DEVICE_ACCESS_LOCKS.getValue()) {
            writeBlockParametersAsync(Collections.singletonList(pair), isDataStorageSupport, this::onIsduResponse);
        }
        else {
            writeSingleParameterAsync(pair.getKey().getKey(),
            pair.getKey().getValue(),
            pair.getValue(),
            isDataStorageSupport,
            this::onIsduResponse);
        }
    }

    @FXML void onWriteAll(ActionEvent event) {
        writeAll();
    }

    /**
     * On failure, the exception is stored and the local value is kept; on success, the error is
     * cleared and the local value is emptied.
     */
    private void onIsduResponse(int index, int subindex, IsduException exception) {
        if (Objects.nonNull(exception)) {
            setIsduException(exception);
            return;
        }

        clearIsduException();
        setValue("");
    }

    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject CommunicationAgent communicationAgent;

        public VariableLocalControl createInstance(VariableEntityReference reference,
                boolean isBlockParameterSupport,
                boolean isDataStorageSupport,
                Runnable eraseAllCallback,
                Runnable writeAllCallback,
                Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException)
        {
            // Guards the precondition that getValueSlot relies on.
            assert reference.getLocalSlot().isPresent();

            // The anonymous subclass supplies the abstract actions by delegating to the given
            // callbacks and lookup function.
            return new VariableLocalControl(this, reference, isBlockParameterSupport, isDataStorageSupport) {

                @Override protected void eraseAll() {
                    eraseAllCallback.run();
                }

                @Override protected void writeAll() {
                    writeAllCallback.run();
                }

                @Override public Pair<String, Optional<String>> lookupIsduException(IsduException e) {
                    return lookupIsduException.apply(e);
                }
            };
        }
    }
}
