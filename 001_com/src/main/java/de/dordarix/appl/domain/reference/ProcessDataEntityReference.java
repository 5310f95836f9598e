/*
 * Wraps a ProcessDataEntity with a remote slot and, for output data only, a local slot, both tied
 * to a converter chosen in the builder. When there is no local slot, the local-slot queries return
 * false and their binding variants return a constant false binding, so callers need not check
 * isLocalSlotExist first. Physical units are optional and can only be attached through the
 * builder.
 */
package de.dordarix.appl.domain.reference;

import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.value.ValueConverter;
import de.dordarix.appl.domain.value.ValueSlot;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

public class ProcessDataEntityReference implements ProcessDataEntity.Mixin {
    private final ProcessDataEntity processDataEntity;
    private final ValueSlot remoteSlot;
    /**
     * Null unless the entity type is OUT; every local-slot method checks for this.
     */
    private final ValueSlot localSlot;
    private final PhysicalUnits physicalUnits;

    protected ProcessDataEntityReference(Builder builder) {
        this.processDataEntity = builder.processDataEntity;
        this.remoteSlot = builder.remoteSlot;
        this.localSlot = builder.localSlot;
        this.physicalUnits = builder.physicalUnits;
    }

    public ProcessDataEntity getProcessDataEntity() {
        return processDataEntity;
    }

    public ValueSlot getRemoteSlot() {
        return remoteSlot;
    }

    public boolean isLocalSlotNotEmpty() {
        return isLocalSlotExist() &&
                localSlot.isNotEmpty();
    }

    /**
     * Without a local slot, both this method and isLocalSlotNotEmpty return false, so neither is
     * the negation of the other.
     */
    public boolean isLocalSlotEmpty() {
        return isLocalSlotExist() &&
                localSlot.isEmpty();
    }

    public BooleanBinding isLocalSlotEmptyBinding() {
        if (isLocalSlotExist())
            return localSlot.isEmptyBinding();

        // A binding with no dependencies is never invalidated, so it stays false. The final field
        // means a local slot can never appear later.
        return Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotValueExist() {
        return isLocalSlotExist() &&
                localSlot.isValueExist();
    }

    public BooleanBinding isLocalSlotValueExistBinding() {
        if (isLocalSlotExist())
            return localSlot.isValueExistBinding();

        return Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotConverterException() {
        return isLocalSlotExist() &&
                localSlot.isConverterException();
    }

    public BooleanBinding isLocalSlotConverterExceptionBinding() {
        if (isLocalSlotExist())
            return localSlot.isConverterExceptionBinding();

        return Bindings.createBooleanBinding(() -> Boolean.FALSE);
    }

    public boolean isLocalSlotExist() {
        return Objects.nonNull(localSlot);
    }

    public Optional<ValueSlot> getLocalSlot() {
        return Optional.ofNullable(localSlot);
    }

    public Optional<PhysicalUnits> getPhysicalUnits() {
        return Optional.ofNullable(physicalUnits);
    }

    /**
     * hashCode is not overridden, so both %h fields print the same identity hash.
     */
    public String toString() {
        return String.format("%s!%h@%h{processDataEntity=%s}", getClass().getSimpleName(),
                System.identityHashCode(this), hashCode(), processDataEntity);
    }

    public static class Builder {
        private final ProcessDataEntity processDataEntity;
        private final ValueSlot remoteSlot;
        private final ValueSlot localSlot;
        private PhysicalUnits physicalUnits;

        public Builder(ProcessDataEntity processDataEntity) {
            // Uses the entity's own converter. The entity is dereferenced here before the null
            // check in the other constructor, so a null entity throws NullPointerException either
            // way.
            this(processDataEntity, processDataEntity.getConverter());
        }

        public Builder(ProcessDataEntity processDataEntity, ValueConverter converter) {
            this.processDataEntity = Objects.requireNonNull(processDataEntity);

            this.remoteSlot = processDataEntity.getValueSlot()
                    .with(converter);

            // only output process data gets an editable local slot
            this.localSlot = Objects.equals(processDataEntity.getType(), ProcessDataEntity.Type.OUT) ?
                    processDataEntity.getValueSlot()
                            .detach(converter) : null;
        }


        public Builder physicalUnits(PhysicalUnits physicalUnits) {
            this.physicalUnits = Objects.requireNonNull(physicalUnits);

            return this;
        }

        public ProcessDataEntityReference build() {
            return new ProcessDataEntityReference(this);
        }
    }
}
