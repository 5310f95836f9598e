/*
 * Shows a read-only view of a variable's remote slot. valueLabel shows an optional "(?) " prefix
 * for irrelevant values, then the value or an "undefined" text, then physical units. errorLabel
 * replaces it while any error exists. An icon marks dynamic, excluded or modifying variables.
 * ChangeIndicators flag the parent on value changes and failures. The factory creates an anonymous
 * subclass whose ISDU exception lookup delegates to a caller-supplied function.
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
import de.dordarix.appl.util.Selectable;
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

public abstract class VariableRemoteControl extends AbstractComponent
        implements Activable, Selectable, ValueSlotErrorMixin, CommunicationAgent.Mixin {

    private final VariableEntityReference reference;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty isSelectedProperty = new SimpleBooleanProperty();

    @Inject CommunicationAgent communicationAgent;

    @Override public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    private VariableRemoteControl(Factory factory, VariableEntityReference reference) {
        super(factory);
        this.communicationAgent = factory.communicationAgent;
        this.reference = Objects.requireNonNull(reference);
    }

    @FXML Label valueLabel;
    @FXML Label errorLabel;

    @Override public ValueSlot getValueSlot() {
        return reference.getRemoteSlot();
    }

    @Override public BooleanProperty isActiveProperty() {
        return isActiveProperty;
    }

    @Override public BooleanProperty isSelectedProperty() {
        return isSelectedProperty;
    }

    @Override protected void initialize(ResourceBundle bundle) {
        // An empty slot shows the localized "undefined" string instead of the value.
        StringBinding valueText = Bindings.when(isEmptyBinding()).then(getString("gui.label.undefined")).otherwise(valueProperty());
        StringBinding prefix = Bindings.when(isIrrelevantProperty()).then("(?) ").otherwise("");
        // The units pair comes from formatPhysicalUnits, and joinPhysicalUnits combines its two
        // parts when Observables.selectable uses the joined form.
        StringExpression physicalUnitsText = Observables.selectable(isSelectedProperty(),
        formatPhysicalUnits(),
        this::joinPhysicalUnits);

        // A graphic is set only when getIconCode finds a match; otherwise the label keeps no icon.
        getIconCode(reference.getVariableEntity(), reference.getAccessRights())
        .map(pair -> getIconLabel(pair.getKey(), pair.getValue()))
        .ifPresent(valueLabel::setGraphic);

        valueLabel.textProperty().bind(Bindings.concat(prefix, valueText, physicalUnitsText));
        // The value and error labels are shown exclusively: exactly one is visible depending on
        // isAnyErrors.
        valueLabel.visibleProperty().bind(isAnyErrorsBinding().not());

        errorLabel.textProperty().bind(Bindings.concat(prefix, createErrorBinding()));
        errorLabel.tooltipProperty().bind(createTooltipBinding(createErrorDescriptionBinding()));
        errorLabel.visibleProperty().bind(isAnyErrorsBinding());

        // Success marks follow the value text and active state; converter failures also follow the
        // active state, while ISDU failures follow only the exception.
        hold(new ChangeIndicator<>(parent, SUCCESS_PSEUDO_CLASS)).bind(valueText, isActiveProperty());
        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(converterExceptionProperty(), isActiveProperty());
        hold(new ChangeIndicator<>(parent, FAIL_PSEUDO_CLASS)).bind(isduExceptionProperty());
    }

    /**
     * No units gives an empty suffix and no description. Otherwise the abbreviation gets a leading
     * space so it sits apart from the value.
     */
    private Pair<String, Optional<String>> formatPhysicalUnits() {
        if (reference.getPhysicalUnits().isEmpty())
            return new Pair<>("", Optional.empty());

        PhysicalUnits units = reference.getPhysicalUnits().get();
        return new Pair<>(" ".concat(units.getAbbreviate()), units.getDescription());
    }

    /**
     * For example, units " mm" and description "millimetre" give " mm (millimetre)".
     */
    private String joinPhysicalUnits(String units, String description) {
        return String.format("%s (%s)", units, description);
    }

    /**
     * The checks are ordered, and the first match wins: dynamic comes before the two writable-only
     * cases, and excluded-from-DS comes before modifies-other.
     */
    private Optional<Pair<String, String>> getIconCode(VariableEntity variableEntity, VariableEntity.AccessRights accessRights) {
        if (variableEntity.isDynamic())
            return Optional.of(new Pair<>("\uf021", getString("gui.attr.dynamic")));

        if (accessRights.isWritable() && variableEntity.isExcludedFromDs())
            return Optional.of(new Pair<>("\uf056", getString("gui.attr.excluded")));

        if (accessRights.isWritable() && variableEntity.isModifiesOther())
            return Optional.of(new Pair<>("\uf09e", getString("gui.attr.modify")));

        return Optional.empty();
    }

    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject CommunicationAgent communicationAgent;

        public VariableRemoteControl createInstance(VariableEntityReference reference,
                Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException)
        {
            // The anonymous subclass supplies only the ISDU exception lookup, delegating to the
            // given function.
            return new VariableRemoteControl(this, reference) {

                @Override public Pair<String, Optional<String>> lookupIsduException(IsduException e) {
                    return lookupIsduException.apply(e);
                }
            };
        }
    }
}
