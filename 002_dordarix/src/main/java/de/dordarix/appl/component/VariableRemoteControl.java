/*
 * Shows the remote value of one variable reference in two labels: a value label (status prefix,
 * value and physical units) and an error label that replaces it when errors exist. A one-off
 * initialize wires every text, visibility and icon binding to the fixed reference and to the
 * active and selected flags. Change indicators put success or fail pseudo classes on the parent as
 * the value or its errors change. Instances come only from the nested Factory, whose anonymous
 * subclass hands ISDU error lookup to a caller-supplied function.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.reference.PhysicalUnits;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.mixin.ValueSlotErrorMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Observables;
import de.dordarix.comm.zalradex.IsduException;

import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Value remote control used to represent and remote changes of signal parameter variables.
 * A sub class of this component must implement the method {@link #lookupIsduException(IsduException)}.
 */
public abstract class VariableRemoteControl extends AbstractComponent
        implements Activable, ValueSlotErrorMixin, CommunicationAgent.Mixin {

    @Inject
    CommunicationAgent communicationAgent;

    @FXML
    Label valueLabel;

    @FXML
    Label errorLabel;

    private final VariableEntityReference reference;
    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty isSelectedProperty = new SimpleBooleanProperty();

    /**
     * Private, so only the nested Factory can create instances; the agent is copied from the
     * factory into this instance's injectable field.
     */
    private VariableRemoteControl(Factory factory, VariableEntityReference reference) {
        super(factory);

        this.communicationAgent = factory.communicationAgent;

        // A null reference fails here with NullPointerException instead of later inside
        // initialize.
        this.reference = Objects.requireNonNull(reference);
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return  communicationAgent;
    }

    @Override
    public ValueSlot getValueSlot() {
        return reference.getRemoteSlot();
    }

    @Override
    public BooleanProperty isActiveProperty() {
        return isActiveProperty;
    }

    @Override
    public BooleanProperty isSelectedProperty() {
        return isSelectedProperty;
    }

    @Override
    protected void initialize(ResourceBundle bundle) {

        // An empty slot shows the localized undefined text in place of the value.
        StringBinding valueText = Bindings.when(isEmptyBinding())
                .then(getString("gui.label.undefined")) //$NON-NLS-1$
                .otherwise(valueProperty());

       // The same "(?) " or empty prefix starts both the value and the error label, so an
       // irrelevant variable is marked whichever label is visible.
       var prefix = Bindings.when(isIrrelevantProperty())
               .then("(?) ") //$NON-NLS-1$
               .otherwise(""); //$NON-NLS-1$

        // Combines the selected flag, the abbreviation/description pair from formatPhysicalUnits
        // and joinPhysicalUnits to build the units suffix.
        StringExpression physicalUnitsText = Observables.selectable(isSelectedProperty(),
                formatPhysicalUnits(), this::joinPhysicalUnits);

        // The icon is looked up and built once per label, so each label gets its own graphic node;
        // a JavaFX node can sit in only one parent at a time.
        getIconCode(reference.getVariableEntity(), reference.getAccessRights())
                .map(entry -> getIconLabel(entry.getKey(), entry.getValue()))
                .ifPresent(valueLabel::setGraphic);

        getIconCode(reference.getVariableEntity(), reference.getAccessRights())
                .map(entry -> getIconLabel(entry.getKey(), entry.getValue()))
                .ifPresent(errorLabel::setGraphic);

        valueLabel.textProperty().bind(Bindings.concat(prefix, valueText, physicalUnitsText));
        // The two labels are bound to opposite states of the same error binding, so exactly one of
        // them is visible.
        valueLabel.visibleProperty().bind(isAnyErrorsBinding().not());

        errorLabel.textProperty().bind(Bindings.concat(prefix, createErrorBinding()));
        errorLabel.visibleProperty().bind(isAnyErrorsBinding());

        // Value text changes drive the success pseudo class, gated by the active flag.
        this.<String>hold(new ChangeIndicator<>(parent, SUCCESS_PSEUDO_CLASS))
                .bind(valueText, isActiveProperty());

        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS))
                .bind(converterExceptionProperty(), isActiveProperty());

        // ISDU exceptions drive the fail pseudo class without the active flag, unlike converter
        // exceptions.
        this.<IsduException>hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS))
                .bind(isduExceptionProperty());
    }


    /**
     * With abbreviation "mV" the pair is (" mV", description); the leading space separates units
     * from the value. Without units it is ("", empty).
     */
    private Pair<String, Optional<String>> formatPhysicalUnits() {

        if (reference.getPhysicalUnits().isEmpty()) {
            return new Pair<>(""/*EMPTY*/, Optional.empty());
        }

        PhysicalUnits units = reference.getPhysicalUnits().get();
        return new Pair<>(" ".concat(units.getAbbreviate()), units.getDescription()); //$NON-NLS-1$
    }

    private String joinPhysicalUnits(String abbreviate, String description) {
        // For " mV" and "millivolt" the result is " mV (millivolt)".
        return String.format("%s (%s)", abbreviate, description); //$NON-NLS-1$
    }

    /**
     * Returns the Unicode code and text and describing the entity and access rights
     * or <code>Optional#empty()</code> accordingly
     * @param entity instance with entity details
     * @param accessRights rights of access to the entity
     * @return icon code or nothing according to the entity and access rights
     */
    private Optional<Pair<String, String>> getIconCode(VariableEntity entity, de.dordarix.appl.domain.VariableEntity.AccessRights accessRights) {

        // Checks run in order and the first hit wins: a dynamic entity gets its icon even when
        // writable and excluded, and excluded beats modifies-other.
        if (entity.isDynamic()) {
            return Optional.of(new Pair<>("\uf021", getString("gui.attr.dynamic"))); //$NON-NLS-1$
        }

        // Without write access only the dynamic icon can appear.
        if (accessRights.isWritable() && entity.isExcludedFromDs()) {
            return Optional.of(new Pair<>("\uf056", getString("gui.attr.excluded"))); //$NON-NLS-1$
        }

        if (accessRights.isWritable() && entity.isModifiesOther()) {
            return Optional.of(new Pair<>("\uf09e", getString("gui.attr.modify"))); //$NON-NLS-1$
        }

        // Nothing matched, so neither label gets a graphic.
        return Optional.empty();
    }

    /**
     * Factory to create a corresponding component.
     */
    public static class Factory extends AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;

        /**
         * Creates the remote control and binds with a specific
         * variable entity.
         * @param reference variable entity reference to the parameter
         * @param lookupIsduException error handler
         * @return corresponding value remote control
         */
        public VariableRemoteControl createInstance(VariableEntityReference reference,
                Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException) {

            // The anonymous subclass fills in the abstract lookupIsduException by calling the
            // supplied function on every lookup; that function is not null-checked.
            return new VariableRemoteControl(this, reference) {

                @Override
                public Pair<String, Optional<String>> lookupIsduException(IsduException exception) {
                    return lookupIsduException.apply(exception);
                }
            };
        }
    }
}
