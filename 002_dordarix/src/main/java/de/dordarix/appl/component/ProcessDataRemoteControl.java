/*
 * Shows the remote value of one process-data reference in a JavaFX label, with the reference's
 * physical units appended, and swaps in an error label while value conversion fails. The Factory
 * supplies the CommunicationAgent and ties each new component to a reference. The value, emptiness
 * and converter-exception state come from the ValueSlot.Mixin methods, which are backed by the
 * remote slot that getValueSlot returns. initialize wires these into the two labels and into
 * change indicators on the parent node.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.reference.PhysicalUnits;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.Selectable;

import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.inject.Inject;

public class ProcessDataRemoteControl extends AbstractComponent implements Selectable, ValueSlot.Mixin, CommunicationAgent.Mixin {

    @Inject
    CommunicationAgent communicationAgent;

    @FXML
    Label valueLabel;

    @FXML
    Label errorLabel;

    private final ProcessDataEntityReference reference;

    private final BooleanProperty isSelectedProperty = new SimpleBooleanProperty();

    private ProcessDataRemoteControl(Factory factory, ProcessDataEntityReference reference) {
        super(factory);
        // The Factory creates the component with new rather than by injection, so the agent
        // injected into the factory is copied here by hand.
        this.communicationAgent = factory.communicationAgent;
        // A null reference fails at construction with a NullPointerException.
        this.reference = Objects.requireNonNull(reference);
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    @Override
    public ValueSlot getValueSlot() {
        return reference.getRemoteSlot();
    }

    @Override
    public BooleanProperty isSelectedProperty() {
        return isSelectedProperty;
    }

    @Override
    protected void initialize(ResourceBundle bundle) {
        // An empty slot shows the localized invalid text instead of the value.
        final StringBinding formatted = Bindings.when(isEmptyBinding()).then(getString("gui.label.invalid")).otherwise(valueProperty());
        // The pair from formatPhysicalUnits and the join function go to Observables.selectable
        // together with the selection state, which picks the unit suffix.
        final StringExpression units = Observables.selectable(isSelectedProperty(), formatPhysicalUnits(), this::joinPhysicalUnits);
        valueLabel.textProperty().bind(Bindings.concat(formatted, units));
        // Both labels are bound to the same exception binding, negated here, so exactly one of
        // them is visible at a time.
        valueLabel.visibleProperty().bind(isConverterExceptionBinding().not());
        errorLabel.textProperty().bind(Observables.convert(converterExceptionProperty(), this::i18n, ""));
        errorLabel.visibleProperty().bind(isConverterExceptionBinding());
        // Ties the parent's success pseudo-class to changes of the shown text and its fail
        // pseudo-class to changes of the conversion error.
        hold(new ChangeIndicator<>(parent, SUCCESS_PSEUDO_CLASS)).bind(formatted);
        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(converterExceptionProperty());
    }

    private Pair<String, Optional<String>> formatPhysicalUnits() {
        if (!reference.getPhysicalUnits().isPresent()) {
            // With no units, the suffix is empty and there is no description to join.
            return new Pair<>("", Optional.empty());
        }
        final PhysicalUnits units = reference.getPhysicalUnits().get();
        // The leading space separates value and unit. For example, abbreviation "mm" gives " mm",
        // so the label reads "12 mm".
        return new Pair<>(" ".concat(units.getAbbreviate()), units.getDescription());
    }

    private String joinPhysicalUnits(String quantity, String description) {
        // For " mm" and "millimetre" this yields " mm (millimetre)".
        return String.format("%s (%s)", quantity, description);
    }

    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;

        public ProcessDataRemoteControl createInstance(ProcessDataEntityReference reference) {
            return new ProcessDataRemoteControl(this, reference);
        }
    }
}
