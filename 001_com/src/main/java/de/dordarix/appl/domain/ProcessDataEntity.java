/*
 * Models a process data item as a small tree: an entity with a direction, a value slot and an
 * optional name and description, plus subitems keyed by subindex. A Builder is configured first,
 * sub builders are attached with subitem, and build creates the whole tree at once. Each child is
 * wired to its parent, and its data item is added to the parent's RecordItem. The Mixin forwards
 * the entity's queries, including iteration, to whatever getProcessDataEntity returns.
 */
package de.dordarix.appl.domain;

import de.dordarix.appl.domain.data.RecordItem;
import de.dordarix.appl.domain.value.ValueConverter;
import de.dordarix.appl.domain.value.ValueSlot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class ProcessDataEntity implements ValueSlot.Mixin, Iterable<ProcessDataEntity> {

  private final String id;
  private final Type type;
  private final ValueSlot valueSlot;
  private final String name;
  private final String description;
  private final ProcessDataEntity parent;
  /**
   * Children keyed by the subindex each one reports; filled only by the builder during build.
   */
  private final Map<Integer, ProcessDataEntity> subitems = new HashMap<>();

  private ProcessDataEntity(final Builder builder,
                            final ProcessDataEntity parent) {
    this.id = builder.id;
    this.type = builder.type;
    this.valueSlot = builder.valueSlot;
    this.name = builder.name;
    this.description = builder.description;
    this.parent = parent;
  }

  public String getId() {
    return id;
  }

  public Type getType() {
    return type;
  }

  @Override
  public ValueSlot getValueSlot() {
    return valueSlot;
  }

  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  public Optional<String> getDescription() {
    return Optional.ofNullable(description);
  }

  public ProcessDataEntity getRoot() {
    // Returns the direct parent when one exists, otherwise this entity; it does not walk further
    // up.
    return getParent().isPresent() ? getParent().get() : this;
  }

  public Optional<ProcessDataEntity> getParent() {
    return Optional.ofNullable(parent);
  }

  /** Wenigstens ein Subitem vorhanden */
  public boolean hasSubitems() {
    return 0 != getSubitemsSize();
  }

  public int getSubitemsSize() {
    return subitems.size();
  }

  public boolean isSubitemExist(final int subitemIdx) {
    // The entity's own subindex counts too: for an entity whose getSubindex() is 0 and has
    // children at 1 and 2, indexes 0, 1 and 2 give true and 3 gives false.
    return (getSubindex() == subitemIdx) || subitems.containsKey(subitemIdx);
  }

  public Optional<ProcessDataEntity> getSubitem(final int subitemIdx) {
    // Mirrors isSubitemExist: the entity's own subindex returns this entity, and any other index
    // is looked up among the children.
    if (getSubindex() == subitemIdx) { return Optional.of(this); }
    return Optional.ofNullable(subitems.get(subitemIdx));
  }

  /** Iteriere, wenn subitems vorhanden */
  @Override
  public Iterator<ProcessDataEntity> iterator() {
    // Yields only the direct children in HashMap order, not this entity, and nothing when there
    // are none.
    return subitems.values().iterator();
  }

  @Override
  public int hashCode() {
    // Id and type alone define identity; the value slot, name, description and children are
    // ignored.
    return Objects.hash(getClass(), id, type);
  }

  @Override
  public boolean equals(Object o) {
    if (Objects.isNull(o)) { return false; }
    if (!Objects.equals(getClass(), o.getClass())) { return false; }
    ProcessDataEntity entity = (ProcessDataEntity) o;
    return Objects.equals(id, entity.id) && Objects.equals(type, entity.type);
  }

  @Override
  public String toString() {
    return String.format("%s!%h@%h{id=%s,type=%s}",
                         getClass().getSimpleName(),
                         System.identityHashCode(this), hashCode(),
                         id, type);
  }

  public enum Type { IN, OUT }

  public interface Mixin extends ValueSlot.Mixin, Iterable<ProcessDataEntity> {

    default String getProcessDataId() {
      return getProcessDataEntity().getId();
    }

    default Type getProcessDataType() {
      return getProcessDataEntity().getType();
    }

    default ProcessDataEntity getProcessDataRoot() {
      return getProcessDataEntity().getRoot();
    }

    default Optional<ProcessDataEntity> getProcessDataParent() {
      return getProcessDataEntity().getParent();
    }

    default Optional<String> getProcessDataName() {
      return getProcessDataEntity().getName();
    }

    default Optional<String> getProcessDataDescription() {
      return getProcessDataEntity().getDescription();
    }

    default boolean isProcessDataHaveSubitems() {
      return getProcessDataEntity().hasSubitems();
    }

    default int getProcessDataSubitemsSize() {
      return getProcessDataEntity().getSubitemsSize();
    }

    default boolean isProcessDataSubitemExist(int subitemIdx) {
      return getProcessDataEntity().isSubitemExist(subitemIdx);
    }

    default Optional<ProcessDataEntity> getProcessDataSubitem(int subitemIdx) {
      return getProcessDataEntity().getSubitem(subitemIdx);
    }

    @Override
    default Iterator<ProcessDataEntity> iterator() {
      return getProcessDataEntity().iterator();
    }

    @Override
    default ValueSlot getValueSlot() {
      return getProcessDataEntity().getValueSlot();
    }

    ProcessDataEntity getProcessDataEntity();
  }

  public static class Builder {

    private final String id;
    private final Type type;
    /**
     * Kept beside the value slot because subitem needs it to decide whether this builder may hold
     * children.
     */
    private final int subindex;
    private final ValueSlot valueSlot;
    private String name;
    private String description;
    /**
     * Builders do not override equals, so the set rejects a builder only when the same instance is
     * added twice; its iteration order decides the build order.
     */
    private final Set<Builder> subBuilders = new HashSet<>();

    public Builder(final String id, final Type type,
                   final ValueConverter valueConverter) {
      // Shortcut for subindex 0 and index 0, which lets the builder take subitems.
      this(id, type, 0, 0, valueConverter);
    }

    public Builder(final String id, final Type type, final int subindex,
                   final int index, final ValueConverter valueConverter) {
      this.id = Objects.requireNonNull(id);
      this.type = Objects.requireNonNull(type);
      this.subindex = subindex;
      this.valueSlot = ValueSlot.from(subindex, index, valueConverter);
    }

    public Builder name(final String name) {
      this.name = Objects.requireNonNull(name);
      return this;
    }

    public Builder description(final String description) {
      this.description = Objects.requireNonNull(description);
      return this;
    }

    public Builder subitem(final Builder builder) {
      // Only builders with subindex 0 may take children, and each child must have the parent's
      // direction; adding an OUT builder to an IN parent, for example, throws. Messages are
      // pipe-separated keys with arguments rather than plain text.
      if (0 != subindex) {
        throw new IllegalArgumentException(
                String.format("i18n|domain.composite|%s", id));
      }
      if (!Objects.equals(type, builder.type)) {
        throw new IllegalArgumentException(
                String.format("i18n|domain.consistent|%s|type|%s|%s", id, type, builder.type));
      }
      subBuilders.add(builder);
      return this;
    }

    public ProcessDataEntity build() {
      return build(null);
    }

    private ProcessDataEntity build(final ProcessDataEntity parent) {
      // The parent is constructed before its children so each child can receive it as its parent
      // reference.
      var pdEntity = new ProcessDataEntity(this, parent);
      for (Builder bd : subBuilders) {
        // Each child is built recursively with this entity as parent. Its data item is appended to
        // this entity's data item, cast to RecordItem, and the child is indexed by its subindex. A
        // child reporting a subindex already in the map replaces the earlier entry.
        var subitem = bd.build(pdEntity);
        ((RecordItem) pdEntity.getDataItem()).addSubitem(subitem.getDataItem());
        pdEntity.subitems.put(subitem.getSubindex(), subitem);
      }
      return pdEntity;
    }
  }
}
