/*
 * Models a write-only reference to a variable entity that carries a fixed value to write, plus an
 * optional action description and completion message. The Builder always passes WO access rights
 * to the parent builder. build() constructs the reference and then stores the given value in its
 * local value slot, so the value is already in place when the reference is returned. accept hands
 * the visitor this concrete type, so the button-specific visit overload is chosen.
 */
package de.dordarix.appl.domain.reference;

import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.value.ValueSlot;

import java.util.Objects;
import java.util.Optional;

public class ButtonVariableEntityReference extends VariableEntityReference {

    private final String actionDescription;
    private final String completeMessage;

    protected ButtonVariableEntityReference(Builder builder) {
        super(builder);
        actionDescription = builder.actionDescription;
        completeMessage = builder.completeMessage;
    }

    /** Returns optionally the action description. */
    public Optional<String> getActionDescription() {
        // The field stays null unless the builder setter was called, so absence is reported as an
        // empty Optional.
        return Optional.ofNullable(actionDescription);
    }

    /** Returns optionally the completion message. */
    public Optional<String> getCompleteMessage() {
        return Optional.ofNullable(completeMessage);
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /** The builder for the button variable entity reference. */
    public static class Builder extends VariableEntityReference.Builder {

        private final String variableValue;

        private String actionDescription;
        private String completeMessage;

        public Builder(VariableEntity entity, String variableValue) {
            // Access rights are fixed here, so callers cannot create a button reference with any
            // other rights.
            super(entity, VariableEntity.AccessRights.WO);
            this.variableValue = Objects.requireNonNull(variableValue);
        }

        public Builder actionDescription(String actionDescription) {
            // Null is rejected; to leave the description absent, do not call this setter.
            this.actionDescription = Objects.requireNonNull(actionDescription);
            return this;
        }

        public Builder completeMessage(String completeMessage) {
            this.completeMessage = Objects.requireNonNull(completeMessage);
            return this;
        }

        @Override
        public ButtonVariableEntityReference build() {

            // build reference
            ButtonVariableEntityReference reference = new ButtonVariableEntityReference(this);

            // initialize the local slot
            ValueSlot slot = reference.getLocalSlot().get();
            // Optional.get() throws NoSuchElementException if the parent gives the reference no
            // local slot, so build() depends on that slot existing.
            slot.setValue(variableValue);

            return reference;
        }
    }
}
