/*
 * Variable reference for a button that writes a fixed value. Its builder always requests WO rights
 * and, on build, stores the given value in the local slot. It adds an optional action description,
 * which getDescription prefers over the variable description, and an optional completion message.
 * It overrides accept so that visitors reach their button overload.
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

        this.actionDescription = builder.actionDescription;
        this.completeMessage = builder.completeMessage;
    }

    public Optional<String> getActionDescription() {
        return Optional.ofNullable(actionDescription);
    }

    public Optional<String> getCompleteMessage() {
        return Optional.ofNullable(completeMessage);
    }

    public Optional<String> getDescription() {
        return Objects.nonNull(actionDescription) ?
                getActionDescription()
                : getVariableDescription();
    }


    /**
     * This overrides the base accept, so the button overload of Visitor is chosen even when the
     * reference is held as a VariableEntityReference.
     */
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends VariableEntityReference.Builder{
        private final String variableValue;
        private String actionDescription;
        private String completeMessage;

        public Builder(VariableEntity variableEntity, String variableValue) {
            super(variableEntity,VariableEntity.AccessRights.WO);
            this.variableValue = Objects.requireNonNull(variableValue);
        }

        public Builder actionDescription(String description) {
            this.actionDescription = Objects.requireNonNull(description);

            return this;
        }

        public Builder completeMessage(String message) {
            this.completeMessage = Objects.requireNonNull(message);

            return this;
        }

        @Override
        public ButtonVariableEntityReference build() {
            final ButtonVariableEntityReference result = new ButtonVariableEntityReference(this);

            // This relies on the base builder having created a local slot, which it does only for
            // writable rights. Without one, get() throws NoSuchElementException.
            result.getLocalSlot().get().setValue(variableValue);

            return result;
        }
    }

}
