/*
 * Wraps a VariableEntity with the access rights a view may use and with converter-bound slots: a
 * default slot, a remote slot and, for writable rights only, a local slot. The Builder checks the
 * requested rights against the entity's own rights before it creates any slot. When no local slot
 * exists, local-slot queries return false and their binding variants return a constant false
 * binding. Visitor separates plain references from ButtonVariableEntityReference by overload, and
 * the static when and from methods turn such visitors into predicates that test only one of the
 * two kinds.
 */
package de.dordarix.appl.domain.reference;

import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.value.ValueConverter;
import de.dordarix.appl.domain.value.ValueSlot;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.util.Callback;

public class VariableEntityReference implements VariableEntity.Mixin {
    private final VariableEntity variableEntity;
    private final VariableEntity.AccessRights accessRights;
    private final ValueSlot defaultSlot;
    private final ValueSlot remoteSlot;
    private final ValueSlot localSlot;
    private final PhysicalUnits physicalUnits;

    public static Predicate<VariableEntityReference> when(Predicate<VariableEntityReference> predicate) {
        // Button references always fail this predicate, because defaultReturn is false.
        return when(predicate, false);
    }

    /**
     * The predicate runs only on plain references, and every ButtonVariableEntityReference gets
     * defaultReturn instead. Example: when(VariableEntityReference::isWritable, true) returns true
     * for every button reference, whatever its rights.
     */
    public static Predicate<VariableEntityReference> when(Predicate<VariableEntityReference> predicate, boolean defaultReturn) {
        Objects.requireNonNull(predicate);
        return from(Visitor.from(
                v -> predicate.test(v), defaultReturn
        ));
    }

    /**
     * Mirror of the overload above: the predicate runs only on button references, and plain
     * references get defaultReturn. The two overloads are told apart by parameter order.
     */
    public static Predicate<VariableEntityReference> when(boolean defaultReturn, Predicate<ButtonVariableEntityReference> predicate) {
        Objects.requireNonNull(predicate);
        return from(Visitor.from(
                defaultReturn, v -> predicate.test(v)
        ));
    }

    public static Predicate<VariableEntityReference> from(Visitor<Boolean> visitor) {
        // The visitor's Boolean result is unboxed, so a visitor that returns null makes test throw
        // NullPointerException.
        return variableEntityReference -> variableEntityReference.accept(visitor);
    }


    protected VariableEntityReference(Builder builder) {
        this.variableEntity = builder.variableEntity;
        this.accessRights = builder.accessRights;
        this.defaultSlot = builder.defaultSlot;
        this.remoteSlot = builder.remoteSlot;
        this.localSlot = builder.localSlot;
        this.physicalUnits = builder.physicalUnits;
    }


    /**
     * Returns the same remote slot as getRemoteSlot.
     */
    public ValueSlot getValueSlot() {
        return this.remoteSlot;
    }
    public VariableEntity getVariableEntity() {
        return this.variableEntity;
    }

    public boolean isWritable() {
        return this.accessRights.isWritable();
    }

    public boolean isReadable() {
        return this.accessRights.isReadable();
    }

    public VariableEntity.AccessRights getAccessRights() {
        return this.accessRights;
    }

    public void setDefaultValue(String value) {
        this.defaultSlot.setValue(value);
    }

    public boolean isDefaultSlotNotEmpty() {
        return getDefaultSlot().isNotEmpty();
    }

    public boolean isDefaultSlotEmpty() {
        return getDefaultSlot().isEmpty();
    }

    public boolean isDefaultSlotValueExists() {
        return getDefaultSlot().isValueExist();
    }

    public boolean isDefaultSlotConverterException() {
        return getDefaultSlot().isConverterException();
    }

    public String getDefaultValue() {
        return this.defaultSlot.getValue();
    }


    public ValueSlot getDefaultSlot() {
        return defaultSlot;
    }

    public ValueSlot getRemoteSlot() {
        return this.remoteSlot;
    }

    public boolean isLocalSlotNotEmpty() {
        return isLocalSlotExist() &&
                localSlot.isNotEmpty();
    }
    /**
     * Without a local slot, both this method and isLocalSlotNotEmpty are false.
     */
    public boolean isLocalSlotEmpty() {
        return isLocalSlotExist() &&
                localSlot.isEmpty();
    }

    public BooleanBinding isLocalSlotEmptyBinding() {
        // The fallback binding has no dependencies, so it is never invalidated and stays false.
        // Because the field is final, a local slot can never appear later.
        return isLocalSlotExist() ? localSlot.isEmptyBinding() : Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotValueExist() {
        return isLocalSlotExist() &&
                localSlot.isValueExist();
    }
    public BooleanBinding isLocalSlotValueExistBinding() {
        return isLocalSlotExist() ? localSlot.isValueExistBinding() : Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotAnyErrors() {
        return isLocalSlotExist() &&
                localSlot.isAnyErrors();
    }
    public BooleanBinding isLocalSlotAnyErrorsBinding() {
        return isLocalSlotExist() ? localSlot.isAnyErrorsBinding() : Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    /**
     * Reads the slot's isIsduException flag under a different name.
     */
    public boolean isLocalSlotIsduError() {
        return isLocalSlotExist() &&
                localSlot.isIsduException();
    }

    public BooleanBinding isLocalSlotIsduErrorBinding() {
        return isLocalSlotExist() ? localSlot.isIsduExceptionBinding() : Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotConverterException() {
        return isLocalSlotExist() &&
                localSlot.isConverterException();
    }

    public BooleanBinding isLocalSlotConverterExceptionBinding() {
        return isLocalSlotExist() ? localSlot.isConverterExceptionBinding() : Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotExist() {
        return Objects.nonNull(this.localSlot);
    }

    public Optional<ValueSlot> getLocalSlot() {
        return Optional.ofNullable(this.localSlot);
    }

    public Optional<PhysicalUnits> getPhysicalUnits() {
        return Optional.ofNullable(this.physicalUnits);
    }

    /**
     * Plain references use the variable description; ButtonVariableEntityReference overrides this
     * to prefer its action description.
     */
    public Optional<String> getDescription() {
        return getVariableDescription();
    }

    public <T> T accept(Visitor<T> visitor) {
        // Here this is statically a VariableEntityReference, so overload resolution picks
        // visit(VariableEntityReference). Only the subclass override reaches the button overload.
        return visitor.visit(this);
    }


    public String toString() {
        return String.format("%s!%h@%h{variableEntity=%s}", getClass().getSimpleName(),
                System.identityHashCode(this), hashCode(), getVariableEntity());
    }


    public interface Visitor<U> {
		@SuppressWarnings("unchecked")
		static <U> Visitor<U> from(Callback<VariableEntityReference, U> callback, U def) {
			return new Visitor<U>() {
				@Override
				public U visit(VariableEntityReference reference) {
					return callback.call(reference);
				}

				@Override
				public U visit(ButtonVariableEntityReference buttonReference) {
					return def;
				}
			};
		}

		static <U> Visitor<U> from(U def, Callback<ButtonVariableEntityReference, U> callback) {
			return new Visitor<U>() {
				@Override
				public U visit(VariableEntityReference reference) {
					return def;
				}

				@Override
				public U visit(ButtonVariableEntityReference buttonReference) {
					return callback.call(buttonReference);
				}
			};
		}

		U visit(VariableEntityReference reference);
        U visit(ButtonVariableEntityReference buttonReference);
    }

    public static class Builder {
        private final VariableEntity variableEntity;
        private final VariableEntity.AccessRights accessRights;
        private final ValueSlot defaultSlot;
        private final ValueSlot remoteSlot;
        private final ValueSlot localSlot;
        private PhysicalUnits physicalUnits;

        public Builder(VariableEntity variableEntity) {
            // Takes the rights and converter from the entity, so the reference gets a local slot
            // exactly when the entity's own rights are writable.
            this(variableEntity, variableEntity.getAccessRights(),variableEntity.getConverter());
        }

        public Builder(VariableEntity variableEntity, VariableEntity.AccessRights accessRights) {
            this(variableEntity, accessRights,variableEntity.getConverter());
        }

        public Builder(VariableEntity variableEntity, VariableEntity.AccessRights accessRights, ValueConverter converter) {
            // Rejects rights the entity does not allow. The message is an i18n key followed by the
            // entity id, the requested rights and the entity's rights, separated by |. The entity
            // is dereferenced here before any null check, so a null entity throws
            // NullPointerException.
            if(variableEntity.getAccessRights().isNotCompatible(accessRights))
                throw new IllegalArgumentException(
                        String.format("i18n|domain.rights|%s|%s|%s",variableEntity.getId(),accessRights,variableEntity.getAccessRights()));

            this.variableEntity = variableEntity;

            this.accessRights = Objects.requireNonNull(accessRights);

            // The converter passed in is applied to all three slots.
            this.defaultSlot = variableEntity.getDefaultSlot()
                    .with(converter);

            this.remoteSlot = variableEntity.getValueSlot()
                    .with(converter);

            // only writable references get an editable local slot
            this.localSlot = accessRights.isWritable() ?
                    variableEntity.getValueSlot()
                            .detach(converter) : null;
        }

        public Builder physicalUnits(PhysicalUnits physicalUnits) {
            this.physicalUnits = Objects.requireNonNull(physicalUnits);
            return this;
        }

        public VariableEntityReference build() {
            return new VariableEntityReference(this);
        }

    }
}
