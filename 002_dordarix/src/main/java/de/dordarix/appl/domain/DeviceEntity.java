/*
 * Describes one device: fixed identity and settings from a Builder, plus registries filled
 * afterwards through add methods. Those registries hold profiles, variants, process data by type,
 * variables by ISDU index, menus per user role, ISDU error and event metadata, and an observable
 * list of received events. Queries return Optional or empty collections when nothing was
 * registered, so callers need no null checks. The nested Mixin lets any type that holds a
 * DeviceEntity expose the same queries by delegation. Equality and hashing use only id, protocol
 * version, document info and vendor, so adding content never changes an entity's identity.
 */
package de.dordarix.appl.domain;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.comm.zalradex.Baudrate;
import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.Profile;
import de.dordarix.comm.zalradex.Version;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.util.Pair;

/**
 * Iterating yields the registered variants in the order they were first added, because they are
 * kept in a LinkedHashMap.
 */
public class DeviceEntity implements VendorEntity.Mixin, Iterable<VariantEntity> {
    private final int id;
    private final Version protocolVersion;
    private final DocumentInfo documentInfo;
    private final VendorEntity vendorEntity;
    private final Features features;
    private final String family;
    private final String name;
    private final Baudrate baudrate;
    /**
     * Stays 0 when Builder.minCycleTime was never called.
     */
    private final long minCycleTime;
    /**
     * A HashSet, so adding a profile equal to one already present has no effect.
     */
    private final Set<Profile> profiles = new HashSet<>();
    /**
     * Keyed by variant id. Putting an id again replaces the value but keeps that id's original
     * iteration position.
     */
    private final Map<String, VariantEntity> variantEntities = new LinkedHashMap<>();
    /**
     * Sets are created only when the first entity of a type is added, so any set stored here is
     * non-empty.
     */
    private final Map<ProcessDataEntity.Type, Set<ProcessDataEntity>> processDataEntities = new HashMap<>();
    /**
     * Reverse index from attribute to the ISDU indexes that carry it. Only addVariableEntity fills
     * it, keeping it in step with variableEntities.
     */
    private final Map<VariableEntity.Attributes, Set<Integer>> isduIndexes = new HashMap<>();
    /**
     * Several entities can share one ISDU index, hence a set per index.
     */
    private final Map<Integer, Set<VariableEntity>> variableEntities = new HashMap<>();
    /**
     * Null until setProcessDataMenu is called; the getter wraps it in an Optional.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> processDataMenu;
    private final Map<UserRole, MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> userRoleMenus = new HashMap<>();
    /**
     * Maps an error code to its name and an optional description. Adding the same code again
     * overwrites the entry.
     */
    private final Map<Integer, Pair<String, Optional<String>>> isduErrors = new HashMap<>();
    /**
     * Maps an event code to its name and an optional description, with the same overwrite rule as
     * isduErrors.
     */
    private final Map<Integer, Pair<String, Optional<String>>> events = new HashMap<>();
    /**
     * Append-only through addLastEvent; the last element is the most recently added event.
     * Bindings from createLastEventBinding observe this list.
     */
    private final ListProperty<Pair<Instant, Event>> lastEventsProperty = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Copies only builder values; every registry starts empty and must be filled after build().
     */
    private DeviceEntity(Builder builder) {
        this.id = builder.id;
        this.protocolVersion = builder.protocolVersion;
        this.documentInfo = builder.documentInfo;
        this.vendorEntity = builder.vendorEntity;
        this.features = builder.features;
        this.family = builder.family;
        this.name = builder.name;
        this.baudrate = builder.baudrate;
        this.minCycleTime = builder.minCycleTime;
    }

    public int getId() {
        return id;
    }

    public Version getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * documentInfo is required non-null by the Builder, so this delegation cannot fail on a
     * missing DocumentInfo.
     */
    public String getVersion() {
        return getDocumentInfo().getVersion();
    }

    public LocalDate getReleaseDate() {
        return getDocumentInfo().getReleaseDate();
    }

    public String getCopyright() {
        return getDocumentInfo().getCopyright();
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    @Override
    public VendorEntity getVendorEntity() {
        return vendorEntity;
    }

    /**
     * True only when protocol version, vendor id and device id all match the connected device's
     * info; Objects.equals tolerates a null on either side.
     */
    public boolean isCorrespondTo(DataChannel.DeviceInfo deviceInfo) {
        return
            Objects.equals(getProtocolVersion(), deviceInfo.getVersion()) &&
            Objects.equals(getVendorEntity().getId(), deviceInfo.getVendorId()) &&
            Objects.equals(id, deviceInfo.getDeviceId());
    }

    public boolean isSupportSioMode() {
        return getFeatures().isSupportSioMode();
    }

    public boolean isSupportBlockParameter() {
        return getFeatures().isSupportBlockParameter();
    }

    public boolean isSupportDataStorage() {
        return getFeatures().isSupportDataStorage();
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * Empty unless Builder.family was called.
     */
    public Optional<String> getFamily() {
        return Optional.ofNullable(family);
    }

    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    public Optional<Baudrate> getBaudrate() {
        return Optional.ofNullable(baudrate);
    }

    public long getMinCycleTime() {
        return minCycleTime;
    }

    /**
     * A null profile throws NullPointerException; returning this allows chained add calls.
     */
    public DeviceEntity addProfile(Profile profile) {
        profiles.add(Objects.requireNonNull(profile));

        return this;
    }

    /**
     * True only if at least one registered profile reports itself as a device profile.
     */
    public boolean hasAnyProfiles() {
        return isSupportProfile(Profile::isDeviceProfile);
    }

    public boolean hasAnyCommonApplicationProfiles() {
        return isSupportProfile(Profile::isCommonApplicationProfile);
    }

    public boolean hasAnyFunctionClasses() {
        return isSupportProfile(Profile::hasAnyFunctionClasses);
    }

    public boolean isSupportSmartSensorProfile() {
        return isSupportProfile(Profile::isSmartSensor);
    }

    public boolean isSupportBlobTransferProfile() {
        return isSupportProfile(Profile::isBlobTransfer);
    }

    public boolean isSupportFirmwareUpdateProfile() {
        return isSupportProfile(Profile::isFirmwareUpdate);
    }

    /**
     * A function class is matched by asking each registered profile whether it supports it; any
     * other profile must be equal to a registered one. Example: if only profile P is registered
     * and P supports function class F, then isSupportProfile(F) is true even though F was never
     * added.
     */
    public boolean isSupportProfile(Profile profile) {
        if(profile.isFunctionClass())
            return isSupportProfile(profile0 -> profile0.isSupportFunctionalClass(profile));
        else
            return isSupportProfile(profile0 -> Objects.equals(profile0, profile));
    }

    /**
     * False when no profiles are registered, because anyMatch on an empty stream returns false.
     */
    public boolean isSupportProfile(Predicate<? super Profile> predicate) {
        return profiles.stream().anyMatch(predicate);
    }

    /**
     * Keyed by the variant's own id, so a later variant with the same id replaces the earlier one.
     */
    public DeviceEntity addVariantEntity(VariantEntity variantEntity) {
        variantEntities.put(variantEntity.getId(), variantEntity);

        return this;
    }

    /**
     * Exactly one variant; a device with none also returns false.
     */
    public boolean hasSingleVariantEntity() {
        return variantEntities.size() == 1;
    }

    public Optional<VariantEntity> getVariantEntity(String id) {
        return Optional.ofNullable(variantEntities.get(id));
    }

    /**
     * Groups by the entity's type and creates the set for that type on first use.
     */
    public DeviceEntity addProcessDataEntity(ProcessDataEntity processDataEntity) {
        processDataEntities.computeIfAbsent(processDataEntity.getType(), type -> new HashSet<>()).add(processDataEntity);

        return this;
    }

    /**
     * Returns 0 when no entity of this type exists. Otherwise it returns the bit length of
     * whichever element the HashSet iterator yields first.
     */
    public int getProcessDataLength(ProcessDataEntity.Type type) {
        if(!processDataEntities.containsKey(type)) return 0;
        else return processDataEntities.get(type).iterator().next().getDatatype().getBitLength();
    }

    /**
     * An unmodifiable view, so entities added later for this type show up in it.
     */
    public Collection<ProcessDataEntity> getProcessDataEntities(ProcessDataEntity.Type type) {
        if(!processDataEntities.containsKey(type)) return Collections.emptySet();
        else return Collections.unmodifiableCollection(processDataEntities.get(type));
    }

    /**
     * Files the entity under its ISDU index and adds that index under each of its attributes.
     * Example: an entity at index 16 with attributes a and b goes into variableEntities[16], and
     * 16 is added to isduIndexes[a] and isduIndexes[b].
     */
    public DeviceEntity addVariableEntity(VariableEntity variableEntity) {
        variableEntities.computeIfAbsent(variableEntity.getIsduIndex(), isduIndex -> new HashSet<>()).add(variableEntity);
        for(VariableEntity.Attributes attributes: variableEntity.getAttributes())
            isduIndexes.computeIfAbsent(attributes, attributes0 -> new HashSet<>()).add(variableEntity.getIsduIndex());

        return this;
    }

    /**
     * When several entities share the index, which one is returned depends on HashSet order.
     */
    public Optional<VariableEntity> getAnyVariableEntity(int isduIndex) {
        if(!variableEntities.containsKey(isduIndex)) return Optional.empty();
        else return Optional.of(variableEntities.get(isduIndex).iterator().next());
    }

    /**
     * Returns the stored set itself, not a view. Being private, it is still reachable from the
     * nested Mixin.
     */
    private Collection<VariableEntity> getVariableEntities(int isduIndex) {
        return variableEntities.getOrDefault(isduIndex, Collections.emptySet());
    }

    /**
     * Resolves the attribute to its ISDU indexes, then gathers every entity stored at each index
     * into a new set. All entities sharing such an index are included, whatever their own
     * attributes.
     */
    public Collection<VariableEntity> getVariableEntities(VariableEntity.Attributes attributes) {
        return getIsduIndexes(attributes).stream().map(this::getVariableEntities).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * Empty set when no entity with these attributes was added; otherwise a read-only view.
     */
    public Collection<Integer> getIsduIndexes(VariableEntity.Attributes attributes) {
        if(!isduIndexes.containsKey(attributes)) return Collections.emptySet();
        else return Collections.unmodifiableCollection(isduIndexes.get(attributes));
    }

    /**
     * Linear scan over all types. If two entities share an id, which one is found depends on hash
     * order.
     */
    public Optional<ProcessDataEntity> findProcessDataEntity(String id) {
        return processDataEntities.values().stream().flatMap(Collection::stream).filter(processDataEntity -> Objects.equals(processDataEntity.getId(), id)).findFirst();
    }

    /**
     * Linear scan across all ISDU indexes, with the same hash-order rule for duplicate ids.
     */
    public Optional<VariableEntity> findVariableEntity(String id) {
        return variableEntities.values().stream().flatMap(Collection::stream).filter(variableEntity -> Objects.equals(variableEntity.getId(), id)).findFirst();
    }

    /**
     * Rejects null and replaces any earlier menu.
     */
    public void setProcessDataMenu(MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> processDataMenu) {
        this.processDataMenu = Objects.requireNonNull(processDataMenu);
    }

    public Optional<MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>> getProcessDataMenu() {
        return Optional.ofNullable(processDataMenu);
    }

    /**
     * One menu per role; adding a second menu for the same role replaces the first, and a null
     * menu throws.
     */
    public DeviceEntity addUserRoleMenu(UserRole userRole, MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> userRoleMenu) {
        userRoleMenus.put(userRole, Objects.requireNonNull(userRoleMenu));

        return this;
    }

    public Optional<MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> getUserRoleMenu(UserRole userRole) {
        return Optional.ofNullable(userRoleMenus.get(userRole));
    }

    /**
     * Adapts the visitor into a predicate by letting each reference accept it. The typed lambda
     * targets the Predicate overload below, and a visitor returning null would throw when the
     * Boolean is unboxed.
     */
    public Collection<VariableEntityReference> collectVariableEntityReferences(UserRole userRole, VariableEntityReference.Visitor<Boolean> predicate) {
        return collectVariableEntityReferences(userRole, (VariableEntityReference variableEntityReference) -> variableEntityReference.accept(predicate));
    }

    /**
     * Returns an empty list when the role has no menu; otherwise returns the menu's leaves that
     * pass the predicate.
     */
    public Collection<VariableEntityReference> collectVariableEntityReferences(UserRole userRole, Predicate<VariableEntityReference> predicate) {
        Optional<MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> optionalUserRoleMenu = getUserRoleMenu(userRole);
        if(optionalUserRoleMenu.isEmpty()) return Collections.emptyList();
        return optionalUserRoleMenu.get().collectLeafs(predicate);
    }

    /**
     * Stores the error with an empty description.
     */
    public DeviceEntity addIsduError(int errorCode, String name) {
        return addIsduError(errorCode, name, null);
    }

    /**
     * A null description becomes Optional.empty().
     */
    public DeviceEntity addIsduError(int errorCode, String name, String description) {
        isduErrors.put(errorCode, new Pair<>(name, Optional.ofNullable(description)));

        return this;
    }

    public boolean isIsduErrorMetadataExist(int errorCode) {
        return isduErrors.containsKey(errorCode);
    }

    public Optional<Pair<String, Optional<String>>> lookupIsduErrorMetadata(int errorCode) {
        return Optional.ofNullable(isduErrors.get(errorCode));
    }

    /**
     * Stores the event with an empty description.
     */
    public DeviceEntity addEvent(int eventCode, String name) {
        return addEvent(eventCode, name, null);
    }

    public DeviceEntity addEvent(int eventCode, String name, String description) {
        events.put(eventCode, new Pair<>(name, Optional.ofNullable(description)));

        return this;
    }

    public boolean isEventMetadataExist(int eventCode) {
        return events.containsKey(eventCode);
    }

    public Optional<Pair<String, Optional<String>>> lookupEventMetadata(int eventCode) {
        return Optional.ofNullable(events.get(eventCode));
    }

    /**
     * The source check runs only when assertions are enabled; otherwise any event is appended.
     * Appending fires list listeners, so last-event bindings recompute.
     */
    public DeviceEntity addLastEvent(Pair<Instant, Event> event) {
        assert event.getValue().getSource() == Event.Source.DEVICE; lastEventsProperty.add(event);

        return this;
    }

    public boolean hasLastEvent() {
        return !lastEventsProperty.isEmpty();
    }

    /**
     * Returns the last appended element, not the one with the latest Instant.
     */
    public Optional<Pair<Instant, Event>> getLastEvent() {
        if(!hasLastEvent()) return Optional.empty();
        else return Optional.of(lastEventsProperty.get(lastEventsProperty.size() - 1));
    }

    /**
     * Recomputes whenever the list changes and yields null while the list is empty.
     */
    public ObjectBinding<Pair<Instant, Event>> createLastEventBinding() {
        return Bindings.createObjectBinding(() -> getLastEvent().orElse(null), lastEventsProperty);
    }

    /**
     * Exposes the live list; adding through it skips the source assertion in addLastEvent.
     */
    public ListProperty<Pair<Instant, Event>> lastEventsProperty() {
        return lastEventsProperty;
    }

    /**
     * Iterates over the live map values in insertion order.
     */
    @Override
    public Iterator<VariantEntity> iterator() {
        return variantEntities.values().iterator();
    }

    /**
     * Uses the same four fields as equals, so equal entities hash alike. The class is included,
     * and mutable registries are left out so the hash stays stable while content is added.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass(), id, getProtocolVersion(), getDocumentInfo(), getVendorEntity());
    }

    @Override
    public boolean equals(Object that) {
        // Requires the exact same runtime class, so a subclass instance never equals a
        // DeviceEntity.
        if(Objects.isNull(that)) return false;
        if(!Objects.equals(getClass(), that.getClass())) return false;

        DeviceEntity thatDeviceEntity = (DeviceEntity)that;
        return
            this.id == thatDeviceEntity.id &&
            Objects.equals(getProtocolVersion(), thatDeviceEntity.getProtocolVersion()) &&
            Objects.equals(getDocumentInfo(), thatDeviceEntity.getDocumentInfo()) &&
            Objects.equals(getVendorEntity(), thatDeviceEntity.getVendorEntity());
    }

    @Override
    public String toString() {
        // %h prints the identity hash and hashCode in hex, separating distinct instances that are
        // equal.
        return String.format("%s!%h@%h{id=%d,protocolVersion=%s,documentInfo=%s,vendorEntity=%s,features=%s}",
            getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
            id, getProtocolVersion(), getDocumentInfo(), getVendorEntity(), getFeatures()
        );
    }

    /**
     * Keys userRoleMenus; each role can have its own menu.
     */
    public enum UserRole {
        OBSERVER, MAINTENANCE, SPECIALIST
    }

    /**
     * An implementer supplies only getDeviceEntity; every default delegates to that entity.
     * getVersion and getVendorEntity also satisfy the two inherited mixins from the same entity.
     */
    public interface Mixin extends Version.Mixin, VendorEntity.Mixin {
        default int getDeviceId() {
            return getDeviceEntity().getId();
        }

        default Version getDeviceProtocolVersion() {
            return getDeviceEntity().getProtocolVersion();
        }

        default String getDeviceVersion() {
            return getDeviceEntity().getVersion();
        }

        default LocalDate getDeviceReleaseDate() {
            return getDeviceEntity().getReleaseDate();
        }

        default String getDeviceCopyright() {
            return getDeviceEntity().getCopyright();
        }

        default DocumentInfo getDeviceDocumentInfo() {
            return getDeviceEntity().getDocumentInfo();
        }

        default boolean isDeviceCorrespondTo(DataChannel.DeviceInfo deviceInfo) {
            return getDeviceEntity().isCorrespondTo(deviceInfo);
        }

        default boolean isDeviceSupportSioMode() {
            return getDeviceEntity().isSupportSioMode();
        }

        default boolean isDeviceSupportBlockParameter() {
            return getDeviceEntity().isSupportBlockParameter();
        }

        default boolean isDeviceSupportDataStorage() {
            return getDeviceEntity().isSupportDataStorage();
        }

        default Features getDeviceFeatures() {
            return getDeviceEntity().getFeatures();
        }

        default Optional<String> getDeviceFamily() {
            return getDeviceEntity().getFamily();
        }

        default Optional<String> getDeviceName() {
            return getDeviceEntity().getName();
        }

        default Optional<Baudrate> getDeviceBaudrate() {
            return getDeviceEntity().getBaudrate();
        }

        default long getDeviceMinCycleTime() {
            return getDeviceEntity().getMinCycleTime();
        }

        default boolean hasDeviceAnyProfiles() {
            return getDeviceEntity().hasAnyProfiles();
        }

        default boolean isDeviceSupportAnyCommonApplicationProfiles() {
            return getDeviceEntity().hasAnyCommonApplicationProfiles();
        }

        default boolean isDeviceSupportAnyFunctionClasses() {
            return getDeviceEntity().hasAnyFunctionClasses();
        }

        default boolean isDeviceSupportSmartSensorProfile() {
            return getDeviceEntity().isSupportSmartSensorProfile();
        }

        default boolean isDeviceSupportBlobTransferProfile() {
            return getDeviceEntity().isSupportBlobTransferProfile();
        }

        default boolean isDeviceSupportFirmwareUpdateProfile() {
            return getDeviceEntity().isSupportFirmwareUpdateProfile();
        }

        /**
         * Returns the same result as isDeviceSupportAnyFunctionClasses.
         */
        default boolean isDeviceHaveAnyFunctionClasses() {
            return getDeviceEntity().hasAnyFunctionClasses();
        }

        default boolean isDeviceSupportProfile(Profile profile) {
            return getDeviceEntity().isSupportProfile(profile);
        }

        default boolean isDeviceSupportProfile(Predicate<? super Profile> predicate) {
            return getDeviceEntity().isSupportProfile(predicate);
        }

        default boolean isDeviceHaveSingleVariantEntity() {
            return getDeviceEntity().hasSingleVariantEntity();
        }

        default Optional<VariantEntity> getDeviceVariantEntity(String variantEntityId) {
            return getDeviceEntity().getVariantEntity(variantEntityId);
        }

        default int getDeviceProcessDataLength(ProcessDataEntity.Type processDataType) {
            return getDeviceEntity().getProcessDataLength(processDataType);
        }

        default Collection<ProcessDataEntity> getDeviceProcessDataEntities(ProcessDataEntity.Type processDataType) {
            return getDeviceEntity().getProcessDataEntities(processDataType);
        }

        default Optional<VariableEntity> getAnyDeviceVariableEntity(int isduIndex) {
            return getDeviceEntity().getAnyVariableEntity(isduIndex);
        }

        /**
         * Reaches the private per-index lookup, which is allowed from a nested type, and returns
         * the stored set.
         */
        default Collection<VariableEntity> getDeviceVariableEntities(int isduIndex) {
            return getDeviceEntity().getVariableEntities(isduIndex);
        }

        default Collection<VariableEntity> getDeviceVariableEntities(VariableEntity.Attributes attributes) {
            return getDeviceEntity().getVariableEntities(attributes);
        }

        default Collection<Integer> getDeviceIsduIndexes(VariableEntity.Attributes attributes) {
            return getDeviceEntity().getIsduIndexes(attributes);
        }

        default Optional<ProcessDataEntity> findDeviceProcessDataEntity(String processDataEntityId) {
            return getDeviceEntity().findProcessDataEntity(processDataEntityId);
        }

        default Optional<VariableEntity> findDeviceVariableEntity(String variableEntityId) {
            return getDeviceEntity().findVariableEntity(variableEntityId);
        }

        default Optional<MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>> getDeviceProcessDataMenu() {
            return getDeviceEntity().getProcessDataMenu();
        }

        default Optional<MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> getDeviceUserRoleMenu(UserRole userRole) {
            return getDeviceEntity().getUserRoleMenu(userRole);
        }

        default Collection<VariableEntityReference> collectDeviceVariableEntityReferences(UserRole userRole, VariableEntityReference.Visitor<Boolean> predicate) {
            return getDeviceEntity().collectVariableEntityReferences(userRole, predicate);
        }

        default Collection<VariableEntityReference> collectDeviceVariableEntityReferences(UserRole userRole, Predicate<VariableEntityReference> predicate) {
            return getDeviceEntity().collectVariableEntityReferences(userRole, predicate);
        }

        default boolean isDeviceIsduErrorMetadataExist(int errorCode) {
            return getDeviceEntity().isIsduErrorMetadataExist(errorCode);
        }

        default Optional<Pair<String, Optional<String>>> lookupDeviceIsduErrorMetadata(int errorCode) {
            return getDeviceEntity().lookupIsduErrorMetadata(errorCode);
        }

        default boolean isDeviceEventMetadataExist(int eventCode) {
            return getDeviceEntity().isEventMetadataExist(eventCode);
        }

        default Optional<Pair<String, Optional<String>>> lookupDeviceEventMetadata(int eventCode) {
            return getDeviceEntity().lookupEventMetadata(eventCode);
        }

        default boolean isDeviceHaveLastEvent() {
            return getDeviceEntity().hasLastEvent();
        }

        default Optional<Pair<Instant, Event>> getDeviceLastEvent() {
            return getDeviceEntity().getLastEvent();
        }

        default ObjectBinding<Pair<Instant, Event>> createDeviceLastEventBinding() {
            return getDeviceEntity().createLastEventBinding();
        }

        default ListProperty<Pair<Instant, Event>> deviceLastEventsProperty() {
            return getDeviceEntity().lastEventsProperty();
        }

        DeviceEntity getDeviceEntity();

        /**
         * Returns the protocol version, whereas getDeviceVersion returns the document's version
         * string.
         */
        @Override
        default Version getVersion() {
            return getDeviceEntity().getProtocolVersion();
        }

        @Override
        default VendorEntity getVendorEntity() {
            return getDeviceEntity().getVendorEntity();
        }
    }

    /**
     * All three fields are required non-null at construction, and equality compares them by value.
     */
    public static class DocumentInfo {
        private final String version;
        private final LocalDate releaseDate;
        private final String copyright;

        public DocumentInfo(String version, LocalDate releaseDate, String copyright) {
            this.version = Objects.requireNonNull(version);
            this.releaseDate = Objects.requireNonNull(releaseDate);
            this.copyright = Objects.requireNonNull(copyright);
        }

        public String getVersion() {
            return version;
        }

        public LocalDate getReleaseDate() {
            return releaseDate;
        }

        public String getCopyright() {
            return copyright;
        }

        @Override
        public int hashCode() {
            return Objects.hash(getClass(), version, releaseDate, copyright);
        }

        @Override
        public boolean equals(Object that) {
            if(Objects.isNull(that)) return false;
            if(!Objects.equals(getClass(), that.getClass())) return false;

            DocumentInfo thatDocumentInfo = (DocumentInfo)that;
            return
                Objects.equals(version, thatDocumentInfo.version) &&
                Objects.equals(releaseDate, thatDocumentInfo.releaseDate) &&
                Objects.equals(copyright, thatDocumentInfo.copyright);
        }

        @Override
        public String toString() {
            // The release date is printed in ISO local-date form.
            return String.format("%s!%h@%h{version=%s,releaseDate=%s,copyright=%s}",
                getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
                version, releaseDate.format(DateTimeFormatter.ISO_LOCAL_DATE), copyright
            );
        }
    }

    /**
     * Immutable flags with value equality over all three booleans.
     */
    public static class Features {
        private final boolean isSupportSioMode;
        private final boolean isSupportBlockParameter;
        private final boolean isSupportDataStorage;

        public Features(boolean isSupportSioMode, boolean isSupportBlockParameter, boolean isSupportDataStorage) {
            this.isSupportSioMode = isSupportSioMode;
            this.isSupportBlockParameter = isSupportBlockParameter;
            this.isSupportDataStorage = isSupportDataStorage;
        }

        public boolean isSupportSioMode() {
            return isSupportSioMode;
        }

        public boolean isSupportBlockParameter() {
            return isSupportBlockParameter;
        }

        public boolean isSupportDataStorage() {
            return isSupportDataStorage;
        }

        @Override
        public int hashCode() {
            return Objects.hash(getClass(), isSupportSioMode, isSupportBlockParameter, isSupportDataStorage);
        }

        @Override
        public boolean equals(Object that) {
            if(Objects.isNull(that)) return false;
            if(!Objects.equals(getClass(), that.getClass())) return false;

            Features thatFeatures = (Features)that;
            return
                this.isSupportSioMode == thatFeatures.isSupportSioMode &&
                this.isSupportBlockParameter == thatFeatures.isSupportBlockParameter &&
                this.isSupportDataStorage == thatFeatures.isSupportDataStorage;
        }

        @Override
        public String toString() {
            return String.format("%s!%h@%h{isSupportSioMode=%b,isSupportBlockParameter=%b,isSupportDataStorage=%b}",
                getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
                isSupportSioMode, isSupportBlockParameter, isSupportDataStorage
            );
        }
    }

    /**
     * Pairs a variable entity with an expected string value. Because the condition is itself that
     * pair, getPayload returns this.
     */
    public static class Condition extends Pair<VariableEntity, String> implements MenuNode.Condition<Pair<VariableEntity, String>> {
        public Condition(VariableEntity variableEntity, String value) {
            super(variableEntity, value);
        }

        public VariableEntity getEntity() {
            return getKey();
        }

        @Override
        public Pair<VariableEntity, String> getPayload() {
            return this;
        }

        @Override
        public boolean test() {
            // Compares the entity's current value with the expected string once, at the moment of
            // the call.
            return Objects.equals(getKey().getValue(), getValue());
        }

        @Override
        public BooleanBinding createBooleanBinding() {
            // Unlike test(), the binding keeps updating as the entity's value property changes.
            return getKey().valueProperty().isEqualTo(getValue());
        }
    }

    /**
     * The five constructor arguments are mandatory (only id may be any int). The optional setters
     * reject null, minCycleTime defaults to 0, and each setter returns this for chaining.
     */
    public static class Builder {
        private final int id;
        private final Version protocolVersion;
        private final DocumentInfo documentInfo;
        private final VendorEntity vendorEntity;
        private final Features features;
        private String family, name;
        private Baudrate baudrate;
        private long minCycleTime = 0;

        public Builder(int id, Version protocolVersion, DocumentInfo documentInfo, VendorEntity vendorEntity, Features features) {
            this.id = id;
            this.protocolVersion = Objects.requireNonNull(protocolVersion);
            this.documentInfo = Objects.requireNonNull(documentInfo);
            this.vendorEntity = Objects.requireNonNull(vendorEntity);
            this.features = Objects.requireNonNull(features);
        }

        public Builder family(String family) {
            this.family = Objects.requireNonNull(family); return this;
        }

        public Builder name(String name) {
            this.name = Objects.requireNonNull(name); return this;
        }

        public Builder baudrate(Baudrate baudrate) {
            this.baudrate = Objects.requireNonNull(baudrate); return this;
        }

        /**
         * Accepts any long without a range check, negative values included.
         */
        public Builder minCycleTime(long minCycleTime) {
            this.minCycleTime = minCycleTime; return this;
        }

        /**
         * Each call creates a new entity with empty registries, so one builder can produce several
         * independent entities.
         */
        public DeviceEntity build() {
            return new DeviceEntity(this);
        }
    }
}
