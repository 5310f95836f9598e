package de.dordarix.appl.domain;

import de.dordarix.appl.domain.data.RecordItem;
import de.dordarix.appl.domain.value.ValueConverter;
import de.dordarix.appl.domain.value.ValueSlot;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Entity of the IO-Links IO Device Description variable.
 * <p>
 * {@code VariableEntity} describes the metadata of a variable.
 * The access to the variable value is provided by {@link ValueSlot}.
 * <p>
 * {@code VariableEntity} may have subitems, which are stored by their subindex.
 * <p>
 * Used only for creation {@link VariableEntity.Builder}.
 */
public class VariableEntity implements ValueSlot.Mixin, Iterable<VariableEntity> {
    
    /**
     * Special markers of a variable.
     *
     */
    public enum Attributes {
        READABLE,
        WRITEABLE,
        READWRITEABLE,
        DYNAMIC,
        EXCLUDED_FROM_DS,
        MODIFIES_OTHER
    }
    
    /**
     * Rights of a variable. isNotCompatible tells whether a subitem with the given rights may sit
     * under a variable with these rights.
     */
    public enum AccessRights {
        RO {
            @Override public boolean isWritable() {return false;}
            @Override public boolean isReadable() {return true;}
            // Used by Builder.subitem with this constant as the parent's rights: an RO parent
            // accepts only RO subitems, and a null subitem right is never accepted.
            @Override public boolean isNotCompatible(AccessRights rights) {return Objects.isNull(rights) || !rights.equals(RO);}
        },
        WO {
            @Override public boolean isWritable() {return true;}
            @Override public boolean isReadable() {return false;}
            @Override public boolean isNotCompatible(AccessRights rights) {return Objects.isNull(rights) || !rights.equals(WO);}
        },
        RW {
            @Override public boolean isWritable() {return true;}
            @Override public boolean isReadable() {return true;}
            // RW accepts RO, WO and RW subitems; only null is incompatible.
            @Override public boolean isNotCompatible(AccessRights rights) {return Objects.isNull(rights);}
        };

        /**
         * For RO returns {@code false}, for WO and RW returns {@code true}.
         * @return true - writable rights.
         */
        public abstract boolean isWritable();
        
        /**
         * For WO returns {@code false}, for RO and RW returns {@code true}.
         * @return true - readable rights.
         */
        public abstract boolean isReadable();
        
        /**
         * For RO returns true for null or not equal to RO,
         * for WO returns true for null or not equal to WO,
         * for RW return true for null
         * @param rights to check
         * @return true if the given rights are not compatible, false otherwise
         */
        public abstract boolean isNotCompatible(AccessRights rights);
    }
    
    private final String id;
    private final int isduIndex;
    private final int isduSubindex;
    private final AccessRights accessRights;
    private final boolean subindexAccess;
    private final Set<Attributes> attributes;
    private final ValueSlot defaultSlot;
    private final ValueSlot valueSlot;
    
    private final String name;
    private final String description;

    private final VariableEntity parent;
    /**
     * Filled only by Builder.build and keyed by ISDU subindex; it stays empty for a leaf.
     */
    private final Map<Integer, VariableEntity> subitems = new HashMap<>();
    
    /**
     * Main Builder of {@link VariableEntity}.
     * <p>
     * Use method {@link #subitem(VariableEntity.Builder)} if required.
     * Then use {@link #build()} to get complex {@link VariableEntity}
     * from root {@link VariableEntity}.
     */
    public static class Builder {
        
        private final String id;
        private final int isduIndex;
        private final int isduSubindex;
        private final AccessRights accessRights;
        private final boolean isDynamic;
        private final boolean isModifiesOther;
        private final boolean isExcludedFromDs;
        /**
         * Only the root's value is read later, since hasSubindexAccess asks getRoot().
         */
        private boolean subindexAccess = true;
        private final ValueSlot defaultSlot;
        private final ValueSlot valueSlot;
        
        private final Set<Builder> subBuilders;
        private final Set<Attributes> attributes = EnumSet.noneOf(Attributes.class);
        
        private String name;
        private String description;
        
        /**
         * Creates Builder with ISDU subindex 0 and variable length 0.
         * Only a Builder with ISDU subindex 0 may have subBuilders.
         *
         * @param variableId ID of the variable.
         * @param isduIndex of the variable, see {@link #Builder(String, int, int, AccessRights, boolean, boolean, boolean, ValueConverter)}.
         * @param rights access rights for variable.
         * @param isDynamic see {@link VariableEntity.Attributes#DYNAMIC}.
         * @param isModifiesOther see {@link VariableEntity.Attributes#MODIFIES_OTHER}.
         * @param isExcludedFromDs see {@link VariableEntity.Attributes#EXCLUDED_FROM_DS}.
         * @param subindexAccess see {@link VariableEntity#hasSubindexAccess()}.
         * @param converter to convert variable transmitter instance and raw value.
         * @throws IllegalArgumentException (illegal ISDU index)
         * @throws NullPointerException (arguments)
         */
        public Builder(String variableId, int isduIndex, AccessRights rights, boolean isDynamic, boolean isModifiesOther, boolean isExcludedFromDs, boolean subindexAccess, ValueConverter converter) {
            // subindexAccess is set after delegation because the full constructor has no such
            // parameter; builders made by the other constructors keep the default true.
            this(variableId, isduIndex, 0, 0, rights, isDynamic, isModifiesOther, isExcludedFromDs, converter);
            this.subindexAccess = subindexAccess;
        }
        
        /**
         * Creates Builder with variable length 0.
         * Only a Builder with ISDU subindex 0 may have subBuilders.
         * <p>
         * Use it for creation of {@link VariableEntity.Builder} because it is fluent interface.
         *
         * @param variableId ID of the variable.
         * @param isduIndex of the variable, see {@link #Builder(String, int, int, AccessRights, boolean, boolean, boolean, ValueConverter)}.
         * @param isduSubindex of the variable, see {@link #Builder(String, int, int, AccessRights, boolean, boolean, boolean, ValueConverter)}.
         * @param rights access rights for variable.
         * @param isDynamic see {@link Attributes#DYNAMIC}.
         * @param isModifiesOther see {@link Attributes#MODIFIES_OTHER}.
         * @param isExcludedFromDs see {@link Attributes#EXCLUDED_FROM_DS}.
         * @param converter to convert variable transmitter instance and raw value.
         * @throws IllegalArgumentException (illegal ISDU index and subindex)
         * @throws NullPointerException (arguments)
         */
        public Builder(String variableId, int isduIndex, int isduSubindex, AccessRights rights, boolean isDynamic, boolean isModifiesOther, boolean isExcludedFromDs, ValueConverter converter) {
            this(variableId, isduIndex, isduSubindex, 0, rights, isDynamic, isModifiesOther, isExcludedFromDs, converter);
        }
        
        /**
         * Creates Builder.
         * Only a Builder with ISDU subindex 0 may have subBuilders.
         * <p>
         * Use it for creation of {@link VariableEntity.Builder} because it is fluent interface.
         *
         * @param variableId ID of the variable.
         * @param isduIndex of the variable, from 0 to 65535.
         * @param isduSubindex of the variable, from 0 to 255.
         * @param variableLength of the variable value in bytes.
         * @param rights access rights for variable.
         * @param isDynamic see {@link Attributes#DYNAMIC}.
         * @param isModifiesOther see {@link Attributes#MODIFIES_OTHER}.
         * @param isExcludedFromDs see {@link Attributes#EXCLUDED_FROM_DS}.
         * @param converter to convert variable transmitter instance and raw value.
         * @throws IllegalArgumentException (illegal ISDU index and subindex)
         * @throws NullPointerException (arguments)
         */
        public Builder(String variableId, int isduIndex, int isduSubindex, int variableLength, AccessRights rights, boolean isDynamic, boolean isModifiesOther, boolean isExcludedFromDs, ValueConverter converter) {
            // ISDU index must lie in 0..65535 and subindex in 0..255. The message holds the key,
            // the bad value and both bounds, e.g. i18n|domain.index|70000|0|65535.
            if (isduIndex <0 || isduIndex > 65535) throw new IllegalArgumentException(String.format("i18n|domain.index|%d|%d|%d", isduIndex, 0, 65535));
            if (isduSubindex <0 || isduSubindex > 255) throw new IllegalArgumentException(String.format("i18n|domain.subindex.illegal|%d|%d|%d", isduSubindex, 0, 255));
            
            this.id = Objects.requireNonNull(variableId);
            this.isduIndex = isduIndex;
            this.isduSubindex = isduSubindex;
            this.accessRights = Objects.requireNonNull(rights);
            this.isDynamic = isDynamic;
            this.isModifiesOther = isModifiesOther;
            this.isExcludedFromDs = isExcludedFromDs;
            this.subBuilders = new HashSet<>();
            // Value and default slots come from two separate from() calls with the same subindex,
            // length and converter.
            this.valueSlot = ValueSlot.from(isduSubindex, variableLength, converter);
            this.defaultSlot = ValueSlot.from(isduSubindex, variableLength, converter);
            
            // RW sets READABLE, WRITEABLE and READWRITEABLE; RO sets only READABLE; WO sets only
            // WRITEABLE.
            if (rights.isReadable()) attributes.add(Attributes.READABLE);
            if (rights.isWritable()) attributes.add(Attributes.WRITEABLE);
            if (rights.isReadable() && rights.isWritable()) attributes.add(Attributes.READWRITEABLE);
            if (isDynamic) attributes.add(Attributes.DYNAMIC);
            if (isModifiesOther) attributes.add(Attributes.MODIFIES_OTHER);
            if (isExcludedFromDs) attributes.add(Attributes.EXCLUDED_FROM_DS);
        }

        /**
         * Adds SubBuilder to the Builder,
         * then this subBuilder will be put to subitems of the variable.
         * VariableEntities marked as subitem has subindex,
         * for root variable subindex = 0.
         *
         * @param builder to add as subitem.
         * @return this, see fluent interface.
         * @throws IllegalArgumentException if this has no root subindex.
         * @throws IllegalArgumentException (access rights of the subitem incompatible with these rights)
         * @throws NullPointerException (argument)
         * @throws IllegalArgumentException if this variable is not dynamic but added subitem is dynamic
         * @throws IllegalArgumentException if this variable does not modify other variables but added subitem does
         * @throws IllegalArgumentException if this variable is not excluded from storage but added subitem is excluded
         * @see ValueSlot
         */
        public Builder subitem(Builder builder) {
            // Only a variable with subindex 0 can be composite; a builder with subindex 1 to 255
            // rejects every subitem.
            if (isduSubindex != 0) throw new IllegalArgumentException(String.format("i18n|domain.composite|%s", id));
            // A null builder fails here with NullPointerException before any other check on it.
            if (accessRights.isNotCompatible(builder.accessRights)) throw new IllegalArgumentException(String.format("i18n|domain.rights|%s|%s|%s", builder.id, builder.accessRights, this.accessRights));
            // A subitem may carry DYNAMIC, MODIFIES_OTHER or EXCLUDED_FROM_DS only if this
            // variable carries it too; the reverse is allowed.
            if (!isDynamic && builder.isDynamic) throw new IllegalArgumentException(String.format("i18n|domain.consistent|%s|dynamic|false|true", id));
            if (!isModifiesOther && builder.isModifiesOther) throw new IllegalArgumentException(String.format("i18n|domain.consistent|%s|modifiesOtherVariables|false|true", id));
            if (!isExcludedFromDs && builder.isExcludedFromDs) throw new IllegalArgumentException(String.format("i18n|domain.consistent|%s|excludedFromDataStorage|false|true", id));
            
            // Builder keeps identity equality, so adding the same builder twice stores it once.
            subBuilders.add(builder);
            return this;
        }
        
        /**
         * @param name to assign.
         * @return this, see fluent interface.
         * @throws NullPointerException (argument)
         */
        public Builder name(String name) {
            this.name = Objects.requireNonNull(name);
            return this;
        }

        /**
         * @param description to assign.
         * @return this, see fluent interface.
         * @throws NullPointerException (argument)
         */
        public Builder description(String description) {
            this.description = Objects.requireNonNull(description);
            return this;
        }
        
        /**
         * Builds {@link VariableEntity}.
         * <p>
         * Actually simplified wrapper to {@link #build(VariableEntity)} which building tree.
         *
         * @return new built {@link VariableEntity}.
         */
        public VariableEntity build() {
            return build(null);
        }
        
        /**
         * Builds {@link VariableEntity} recursively,
         * if SubBuilders is presented, then here is building tree.
         *
         * @return new built {@link VariableEntity}.
         */
        private VariableEntity build(VariableEntity parent) {
            // The entity exists before its subitems are built, so each child can receive it as
            // parent. The recursion continues through sub-builders that have sub-builders of their
            // own.
            VariableEntity built = new VariableEntity(this, parent);
            
            // subBuilders is a HashSet, so subitems are built and joined to the records in no
            // guaranteed order, not in the order subitem() was called.
            for (Builder builder : subBuilders) {
                // Each child's default and value data items are joined to this entity's items,
                // which must be RecordItems or the casts below throw ClassCastException.
                VariableEntity subitem = builder.build(built);
                
                ((RecordItem)built.defaultSlot.getDataItem()).addSubitem(subitem.defaultSlot.getDataItem());
                ((RecordItem)built.getDataItem()).addSubitem(subitem.getDataItem());
                // Keyed by ISDU subindex, not id; getSubitem and isSubitemExist look subitems up
                // by this key.
                built.subitems.put(subitem.isduSubindex, subitem);
            }
            return built;
        }
    }
    
    private VariableEntity(Builder builder, VariableEntity parent) {
        this.id = builder.id;
        this.isduIndex = builder.isduIndex;
        this.isduSubindex = builder.isduSubindex;
        this.accessRights = builder.accessRights;
        this.subindexAccess = builder.subindexAccess;
        // EnumSet.copyOf works here even when no attribute was set, because the source is itself
        // an EnumSet. The copy also keeps later changes to the builder from reaching this entity.
        this.attributes = Collections.unmodifiableSet(EnumSet.copyOf(builder.attributes));
        // Slots are handed over, not copied: building the same Builder twice gives entities that
        // share one value slot and one default slot.
        this.valueSlot = builder.valueSlot;
        this.defaultSlot = builder.defaultSlot;
        
        this.name = builder.name;
        this.description = builder.description;
        
        // Null for a root; getParent wraps it in an Optional.
        this.parent = parent;
    }
    
    public String getId() { return id; }

    public int getIsduIndex() { return isduIndex; }

    public int getIsduSubindex() { return isduSubindex; }

    public boolean isWritable() { return accessRights.isWritable(); }

    public boolean isReadable() { return accessRights.isReadable(); }
    
    public AccessRights getAccessRights() { return accessRights; }
    
    public boolean isDynamic() { return attributes.contains(Attributes.DYNAMIC); }
    
    public boolean isModifiesOther() { return attributes.contains(Attributes.MODIFIES_OTHER); }

    public boolean isExcludedFromDs() { return attributes.contains(Attributes.EXCLUDED_FROM_DS); }

    /**
     * @return true if the subitems of the root variable may be written by their own subindex, otherwise false.
     */
    public boolean hasSubindexAccess() { return getRoot().subindexAccess; }
    
    /**
     * Check if variable have concrete attributes.
     * If more than one varargs value is given, all of them must be present.
     *
     * @param requested attributes to check.
     * @return true if has all requested attributes (or none requested), otherwise false,
     * @throws NullPointerException if null varargs or null elements.
     */
    public boolean hasAttributes(Attributes... requested) {
        // A null varargs array fails here with NullPointerException. No requested attributes
        // counts as a match, and this case must be answered before EnumSet.copyOf, which throws
        // IllegalArgumentException on an empty list.
        if (requested.length == 0) return true;
        // A single null attribute gives false here, while a null among several throws
        // NullPointerException from EnumSet.copyOf.
        if (requested.length == 1) return attributes.contains(requested[0]);
        else return attributes.containsAll(EnumSet.copyOf(Arrays.asList(requested)));
    }
    
    /**
     * @return attributes of variable.
     */
    public Collection<Attributes> getAttributes() {
        // Returns the unmodifiable set built in the constructor, so callers cannot change it.
        return attributes;
    }
    
    /**
     * Set raw default value of this variable.
     * If the value of this variable is empty, it is filled from the default value.
     *
     * @param value to set as default.
     */
    public void setDefaultValue(String value) {
        defaultSlot.setValue(value);
        
        // The default is stored first so its bytes can fill an empty value. A value that already
        // holds data is left unchanged, and an empty default never fills anything.
        if (isEmpty() && !defaultSlot.isEmpty()) setIrrelevantBytes(defaultSlot.getBytes());
    }
    
    /**
     * @return raw default value of this variable.
     */
    public String getDefaultValue() {
        return defaultSlot.getValue();
    }

    /**
     * @return slot of the default value.
     */
    public ValueSlot getDefaultSlot() {
        return defaultSlot;
    }
    
    /**
     * @return slot of the variable value.
     */
    @Override
    public ValueSlot getValueSlot() {
        return valueSlot;
    }

    /**
     * @return parent of this variable, or this variable if it has no parent.
     */
    public VariableEntity getRoot() { return getParent().isPresent() ? getParent().get() : this; }

    /**
     * @return optional parent of this variable.
     */
    public Optional<VariableEntity> getParent() {
        return Optional.ofNullable(parent);
    }

    /**
     * @return true if this variable have subitems (like composite), otherwise false.
     */
    public boolean hasSubitems() { return getSubitemsSize() != 0; }

    /**
     * @return the size of subitems.
     */
    public int getSubitemsSize() { return subitems.size(); }
    
    /**
     * Checks whether this variable or one of its direct subitems has the given subindex.
     *
     * @param subindex to check.
     * @return true if exists, otherwise false.
     */
    public boolean isSubitemExist(int subindex) { return getSubindex() == subindex || subitems.containsKey(subindex); }

    /**
     * @return optional of name.
     */
    public Optional<String> getName() { return Optional.ofNullable(name); }

    /**
     * @return optional of description.
     */
    public Optional<String> getDescription() { return Optional.ofNullable(description); }

    /**
     * @param subindex of subitem.
     * @return optional subitem by the given subindex, even if it self is.
     */
    public Optional<VariableEntity> getSubitem(int subindex) {
        // The variable's own subindex is checked before the map, so a match returns this variable
        // itself.
        if (getSubindex() == subindex) return Optional.of(this);
        else return Optional.ofNullable(subitems.get(subindex));
    }
    
    @Override
    public Iterator<VariableEntity> iterator() {
        // Iterates HashMap values, so the order is not the subindex order.
        return subitems.values().iterator();
    }

    /**
     * Hash value calculating as {@code Objects.hash(getClass(), id)}.
     */
    @Override
    public int hashCode() {
        // Equality and hash use only the class and the id, so entities from different trees or
        // with different subindexes are equal when their ids match.
        return Objects.hash(getClass(), id);
    }
    
    @Override
    public boolean equals(Object o) {
        if (Objects.isNull(o)) return false;
        if (!Objects.equals(getClass(), o.getClass())) return false;
        VariableEntity entity = (VariableEntity) o;
        return Objects.equals(id, entity.id);
    }
    
    @Override
    public String toString() {
        // The identity hash tells apart instances that are equal by id; %h prints both hashes in
        // hex.
        return String.format("%s!%h@%h{id=%s,isduIndex=%d,isduSubindex=%d}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), id, isduIndex, isduSubindex);
    }
    
    /**
     * Provides methods of variable entities.
     *
     */
    public interface Mixin extends ValueSlot.Mixin, Iterable<VariableEntity> {
        /**
         * Return the entity which realise methods of the interface.
         *
         * @return the entity which realise methods of the interface.
         */
        VariableEntity getVariableEntity();

        /**
         * @return Delegates call to entities {@link VariableEntity#getId()}.
         */
        default String getVariableId() { return getVariableEntity().getId(); }

        /**
         * @return Delegates call to entities {@link VariableEntity#getIsduIndex()}.
         */
        default int getVariableIsduIndex() { return getVariableEntity().getIsduIndex(); }

        /**
         * @return Delegates call to entities {@link VariableEntity#getIsduSubindex()}.
         */
        default int getVariableIsduSubindex() { return getVariableEntity().getIsduSubindex(); }

        /**
         * @return Delegates call to entity {@link VariableEntity#isWritable()}.
         */
        default boolean isWritableVariable() { return getVariableEntity().isWritable(); }

        /**
         * @return Delegates call to entity {@link VariableEntity#isReadable()}.
         */
        default boolean isReadableVariable() { return getVariableEntity().isReadable(); }

        /**
         * @return Delegates call to entity {@link VariableEntity#getAccessRights()}.
         */
        default AccessRights getVariableAccessRights() { return getVariableEntity().getAccessRights(); }
        
        /**
         * @return Delegates call to entity {@link VariableEntity#isDynamic()}.
         */
        default boolean isDynamicVariable() { return getVariableEntity().isDynamic(); }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#isModifiesOther()}.
         */
        default boolean isVariableModifiesOther() { return getVariableEntity().isModifiesOther(); }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#isExcludedFromDs()}.
         */
        default boolean isVariableExcludedFromDs() { return getVariableEntity().isExcludedFromDs(); }

        /**
         * @return Delegates call to entity {@link VariableEntity#hasSubindexAccess()}.
         */
        default boolean hasVariableSubindexAccess() { return getVariableEntity().hasSubindexAccess(); }
    
        /**
         * @param requested Delegates call to entity {@link VariableEntity#hasAttributes(Attributes...)}.
         * @return Delegates call to entity {@link VariableEntity#hasAttributes(Attributes...)}.
         */
        default boolean isVariableHaveAttributes(Attributes... requested) { return getVariableEntity().hasAttributes(requested); }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#getAttributes()}.
         */
        default Collection<Attributes> getVariableAttributes() { return getVariableEntity().getAttributes(); }
        
        /**
         * @return Delegates call to entity {@link VariableEntity#getDefaultValue()}.
         */
        default String getVariableDefaultValue() {
            return getVariableEntity().getDefaultValue();
        }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#getDefaultSlot()}.
         */
        default ValueSlot getVariableDefaultSlot() { return getVariableEntity().getDefaultSlot(); }
        
        /**
         * @return Delegates call to entity {@link VariableEntity#getRoot()}.
         */
        default VariableEntity getVariableRoot() { return getVariableEntity().getRoot(); }

        /**
         * @return Delegates call to entity {@link VariableEntity#getParent()}.
         */
        default Optional<VariableEntity> getVariableParent() { return getVariableEntity().getParent(); }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#getName()}.
         */
        default Optional<String> getVariableName() { return getVariableEntity().getName(); }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#getDescription()}.
         */
        default Optional<String> getVariableDescription() { return getVariableEntity().getDescription(); }
        
        /**
         * @return Delegates call to entity {@link VariableEntity#hasSubitems()}.
         */
        default boolean isVariableHaveSubitems() { return getVariableEntity().hasSubitems(); }

        /**
         * @return Delegates call to entity {@link VariableEntity#getSubitemsSize()}.
         */
        default int getVariableSubitemsSize() { return getVariableEntity().getSubitemsSize(); }

        /**
         * @param subindex to check.
         * @return Delegates call to entity {@link VariableEntity#isSubitemExist(int)}.
         */
        default boolean isVariableSubitemExist(int subindex) { return getVariableEntity().isSubitemExist(subindex); }
    
        /**
         * @param subindex of subitem to check.
         * @return Delegates call to entity {@link VariableEntity#getSubitem(int)}.
         */
        default Optional<VariableEntity> getVariableSubitem(int subindex) { return getVariableEntity().getSubitem(subindex); }
        
        /**
         * @return Delegates call to entity {@link VariableEntity#iterator()}.
         */
        @Override
        default Iterator<VariableEntity> iterator() {
            return getVariableEntity().iterator();
        }
    
        /**
         * @return Delegates call to entity {@link VariableEntity#getValueSlot()}.
         */
        @Override
        default ValueSlot getValueSlot() { return getVariableEntity().getValueSlot(); }
    }
    
}
