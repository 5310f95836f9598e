/*
 * Holds the description of one device model in memory: identity and document data fixed once
 * through the nested Builder, plus registries for profiles, variants, process data, variables,
 * per-role menus and error and event texts that are filled after construction through chained add
 * methods. Variables are filed twice, under their ISDU index and, through that index, under each
 * of their attributes, so attribute queries resolve to index sets first and then to entities. The
 * Mixin interface lets any holder of a DeviceEntity answer the same queries by delegating on every
 * call. Condition adapts a variable and a required value to a menu node condition.
 */
package de.dordarix.appl.domain;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.comm.zalradex.Baudrate;
import de.dordarix.comm.zalradex.Profile;
import de.dordarix.comm.zalradex.Version;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.binding.BooleanBinding;
import javafx.util.Pair;

/**
 * Iterating yields variants in the order their ids were first added. Equality and hash use only
 * id, protocol version, document info and vendor entity, so registry content added later never
 * affects them.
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
    private final long minCycleTime;
    /**
     * An immutable copy made in the constructor; List.copyOf throws NullPointerException if the
     * builder collected a null element.
     */
    private final List<Integer> additionalIds;
    /**
     * A set, so adding an equal profile twice has no effect.
     */
    private final Set<Profile> profiles = new HashSet<>();
    /**
     * Keyed by variant id; re-adding an existing id replaces the value but keeps its original
     * iteration position.
     */
    private final Map<String, VariantEntity> variantEntities = new LinkedHashMap<>();
    /**
     * A type gets a key only once its first entity is added, which is how the getters below tell
     * an absent type from an empty one.
     */
    private final Map<ProcessDataEntity.Type, Set<ProcessDataEntity>> processDataEntities = new HashMap<>();
    /**
     * Reverse index from attribute to the ISDU indexes of variables carrying it; only
     * addVariableEntity keeps it in step with variableEntities.
     */
    private final Map<VariableEntity.Attributes, Set<Integer>> isduIndexes = new HashMap<>();
    /**
     * Several variables may share one ISDU index, hence a set per index.
     */
    private final Map<Integer, Set<VariableEntity>> variableEntities = new HashMap<>();
    /**
     * Stays null until setProcessDataMenu is called; the getter wraps it in Optional.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> processDataMenu;
    private final Map<UserRole, MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> userRoleMenus = new HashMap<>();
    /**
     * Maps an error code to its message and optional description; adding the same code again
     * overwrites the earlier entry.
     */
    private final Map<Integer, Pair<String, Optional<String>>> isduErrors = new HashMap<>();
    private final Map<Integer, Pair<String, Optional<String>>> events = new HashMap<>();

    /**
     * Takes the builder's values without checking them again; the builder's constructor and
     * setters already reject null for every field they set.
     */
    private DeviceEntity(final Builder builder) {
        this.id = builder.id;
        this.protocolVersion = builder.protocolVersion;
        this.documentInfo = builder.documentInfo;
        this.vendorEntity = builder.vendorEntity;
        this.features = builder.features;
        this.family = builder.family;
        this.name = builder.name;
        this.baudrate = builder.baudrate;
        this.minCycleTime = builder.minCycleTime;
        this.additionalIds = List.copyOf(builder.additionalIds);
    }

    public int getId() {
        return this.id;
    }

    public Version getProtocolVersion() {
        return this.protocolVersion;
    }

    public String getVersion() {
        return this.getDocumentInfo().version();
    }

    public LocalDate getReleaseDate() {
        return this.getDocumentInfo().releaseDate();
    }

    public String getCopyright() {
        return this.getDocumentInfo().copyright();
    }

    public DocumentInfo getDocumentInfo() {
        return this.documentInfo;
    }

    @Override
    public VendorEntity getVendorEntity() {
        return this.vendorEntity;
    }

    /**
     * True only when protocol version, vendor id and device id all match; additional ids are not
     * consulted. The ints are boxed so Objects.equals compares them by value, e.g. equal version
     * and vendor but device ids 5 and 6 give false.
     */
    public boolean isCorrespondTo(final DataChannel.DeviceInfo deviceInfo) {
        return Objects.equals(this.getProtocolVersion(), deviceInfo.getVersion())
                && Objects.equals(Integer.valueOf(this.getVendorEntity().getId()), Integer.valueOf(deviceInfo.getVendorId()))
                && Objects.equals(Integer.valueOf(this.id), Integer.valueOf(deviceInfo.getDeviceId()));
    }

    public boolean isSupportSioMode() {
        return this.getFeatures().isSupportSioMode();
    }

    public boolean isSupportBlockParameter() {
        return this.getFeatures().isSupportBlockParameter();
    }

    public boolean isSupportDataStorage() {
        return this.getFeatures().isSupportDataStorage();
    }

    public Features getFeatures() {
        return this.features;
    }

    /**
     * Family, name and baudrate are optional in the builder and stay null when not set, hence the
     * Optional wrapping.
     */
    public Optional<String> getFamily() {
        return Optional.ofNullable(this.family);
    }

    public Optional<String> getName() {
        return Optional.ofNullable(this.name);
    }

    public Optional<Baudrate> getBaudrate() {
        return Optional.ofNullable(this.baudrate);
    }

    public long getMinCycleTime() {
        return this.minCycleTime;
    }

    /**
     * Returns the immutable list built in the constructor, so callers cannot change it.
     */
    public Collection<Integer> getAdditionalIds() {
        return this.additionalIds;
    }

    /**
     * Rejects null before insertion and returns this so calls can be chained.
     */
    public DeviceEntity addProfile(final Profile profile) {
        this.profiles.add(Objects.requireNonNull(profile));
        return this;
    }

    /**
     * Each of these predicates is true when at least one registered profile satisfies the named
     * Profile test; with no profiles they all return false.
     */
    public boolean hasAnyProfiles() {
        return this.isSupportProfile(Profile::isDeviceProfile);
    }

    public boolean hasAnyCommonApplicationProfiles() {
        return this.isSupportProfile(Profile::isCommonApplicationProfile);
    }

    public boolean hasAnyFunctionClasses() {
        return this.isSupportProfile(Profile::hasAnyFunctionClasses);
    }

    public boolean isSupportSmartSensorProfile() {
        return this.isSupportProfile(Profile::isSmartSensor);
    }

    public boolean isSupportBlobTransferProfile() {
        return this.isSupportProfile(Profile::isBlobTransfer);
    }

    public boolean isSupportFirmwareUpdateProfile() {
        return this.isSupportProfile(Profile::isFirmwareUpdate);
    }

    /**
     * A function-class profile counts as supported when some registered profile reports supporting
     * it, even if the function class itself was never added; any other profile must be registered
     * as an equal object.
     */
    public boolean isSupportProfile(final Profile profile) {
        if (profile.isFunctionClass())
            return this.isSupportProfile(profile_ -> profile_.isSupportFunctionalClass(profile));
        else
            return this.isSupportProfile(profile_ -> Objects.equals(profile_, profile));
    }

    /**
     * anyMatch returns false for an empty set, so a device without profiles supports none.
     */
    public boolean isSupportProfile(final Predicate<? super Profile> predicate) {
        return this.profiles.stream().anyMatch(predicate);
    }

    /**
     * Keyed by the variant's own id, so a variant with an already present id replaces the earlier
     * one.
     */
    public DeviceEntity addVariantEntity(final VariantEntity variantEntity) {
        this.variantEntities.put(variantEntity.getId(), variantEntity);
        return this;
    }

    /**
     * False both for zero and for several variants.
     */
    public boolean hasSingleVariantEntity() {
        return this.variantEntities.size() == 1;
    }

    public Optional<VariantEntity> getVariantEntity(final String id) {
        return Optional.ofNullable(this.variantEntities.get(id));
    }

    /**
     * Creates the set for a type lazily on its first entity.
     */
    public DeviceEntity addProcessDataEntity(final ProcessDataEntity processDataEntity) {
        this.processDataEntities
                .computeIfAbsent(processDataEntity.getType(), type -> new HashSet<>())
                .add(processDataEntity);
        return this;
    }

    /**
     * Returns 0 when no entity of this type was ever added.
     */
    public int getProcessDataLength(final ProcessDataEntity.Type type) {
        if (!this.processDataEntities.containsKey(type)) return 0;
        // the bit length is taken from the first entity of this type
        return this.processDataEntities
                .get(type).iterator().next()
                .getDatatype().getBitLength();
    }

    /**
     * Returns an empty set for an unknown type and otherwise a read-only view that shows entities
     * added later.
     */
    public Collection<ProcessDataEntity> getProcessDataEntities(final ProcessDataEntity.Type type) {
        if (!this.processDataEntities.containsKey(type)) return Collections.emptySet();
        return Collections.unmodifiableCollection(this.processDataEntities.get(type));
    }

    /**
     * Files the variable under its index, then adds that index to the set of each of its
     * attributes. Example: A with attribute X and B without attributes, both at index 16, make
     * getVariableEntities(X) return both, because the lookup goes through the index.
     */
    public DeviceEntity addVariableEntity(final VariableEntity variableEntity) {
        this.variableEntities
                .computeIfAbsent(variableEntity.getIsduIndex(), isduIndex -> new HashSet<>())
                .add(variableEntity);
        for (final VariableEntity.Attributes attributes : variableEntity.getAttributes())
            this.isduIndexes
                    .computeIfAbsent(attributes, attributes_ -> new HashSet<>())
                    .add(variableEntity.getIsduIndex());
        return this;
    }

    /**
     * Returns an arbitrary member when several variables share the index, as picked by hash
     * iteration order.
     */
    public Optional<VariableEntity> getAnyVariableEntity(final int isduIndex) {
        if (!this.variableEntities.containsKey(isduIndex)) return Optional.empty();
        return Optional.of(this.variableEntities
                .get(isduIndex).iterator().next());
    }

    /**
     * Returns an empty set for an unknown index; the Mixin below can call this private method
     * because it is nested in this class.
     */
    private Collection<VariableEntity> getVariableEntities(final int isduIndex) {
        return this.variableEntities.getOrDefault(isduIndex, Collections.emptySet());
    }

    /**
     * Maps each index carrying the attribute to all variables at that index and gathers them in a
     * new set, so a variable reached twice appears once.
     */
    public Collection<VariableEntity> getVariableEntities(final VariableEntity.Attributes attributes) {
        return this.getIsduIndexes(attributes).stream()
                .map(this::getVariableEntities)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Empty for an attribute no variable carried, otherwise a read-only view over the live index
     * set.
     */
    public Collection<Integer> getIsduIndexes(final VariableEntity.Attributes attributes) {
        if (!this.isduIndexes.containsKey(attributes)) return Collections.emptySet();
        return Collections.unmodifiableCollection(this.isduIndexes.get(attributes));
    }

    /**
     * Scans every entity of every type; if two share an id, which one is found depends on map
     * iteration order.
     */
    public Optional<ProcessDataEntity> findProcessDataEntity(final String id) {
        return this.processDataEntities.values().stream()
                .flatMap(Set::stream)
                .filter(processDataEntity -> Objects.equals(processDataEntity.getId(), id))
                .findFirst();
    }

    /**
     * Same linear scan over all index groups; cost grows with the total number of variables.
     */
    public Optional<VariableEntity> findVariableEntity(final String id) {
        return this.variableEntities.values().stream()
                .flatMap(Set::stream)
                .filter(variableEntity -> Objects.equals(variableEntity.getId(), id))
                .findFirst();
    }

    /**
     * Rejects null; a later call replaces the earlier menu.
     */
    public void setProcessDataMenu(final MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> processDataMenu) {
        this.processDataMenu = Objects.requireNonNull(processDataMenu);
    }

    public Optional<MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>> getProcessDataMenu() {
        return Optional.ofNullable(this.processDataMenu);
    }

    /**
     * One menu per role; adding another menu for the same role replaces the first.
     */
    public DeviceEntity addUserRoleMenu(final UserRole userRole, final MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> menuContainer) {
        this.userRoleMenus.put(userRole, Objects.requireNonNull(menuContainer));
        return this;
    }

    public Optional<MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> getUserRoleMenu(final UserRole userRole) {
        return Optional.ofNullable(this.userRoleMenus.get(userRole));
    }

    /**
     * The cast fixes the lambda's target type to Predicate so the call goes to the overload below;
     * the Boolean from accept is unboxed, so a visitor returning null throws NullPointerException.
     */
    public Collection<VariableEntityReference> collectVariableEntityReferences(final UserRole userRole, final VariableEntityReference.Visitor<Boolean> visitor) {
        return this.collectVariableEntityReferences(userRole,
                (Predicate<VariableEntityReference>) variableEntityReference -> variableEntityReference.accept(visitor));
    }

    /**
     * Returns an empty list when no menu was added for the role; otherwise the menu's own
     * collectLeafs selects the references passing the predicate.
     */
    public Collection<VariableEntityReference> collectVariableEntityReferences(final UserRole userRole, final Predicate<VariableEntityReference> predicate) {
        final Optional<MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> optional = this.getUserRoleMenu(userRole);
        if (optional.isEmpty()) return Collections.emptyList();
        return optional.get().collectLeafs(predicate);
    }

    /**
     * Passes null as description, which the three-argument form stores as an empty Optional.
     */
    public DeviceEntity addIsduError(final int errorCode, final String message) {
        return this.addIsduError(errorCode, message, null);
    }

    /**
     * Optional.ofNullable turns a null description into empty; the message itself is stored as
     * given.
     */
    public DeviceEntity addIsduError(final int errorCode, final String message, final String description) {
        this.isduErrors.put(errorCode, new Pair<>(message, Optional.ofNullable(description)));
        return this;
    }

    public boolean isIsduErrorMetadataExist(final int errorCode) {
        return this.isduErrors.containsKey(errorCode);
    }

    /**
     * Outer Optional is empty for an unknown code; the inner one reflects whether a description
     * was supplied.
     */
    public Optional<Pair<String, Optional<String>>> lookupIsduErrorMetadata(final int errorCode) {
        return Optional.ofNullable(this.isduErrors.get(errorCode));
    }

    public DeviceEntity addEvent(final int eventCode, final String message) {
        return this.addEvent(eventCode, message, null);
    }

    /**
     * Works like addIsduError but in the separate event map, so an event and an error may share a
     * code without conflict.
     */
    public DeviceEntity addEvent(final int eventCode, final String message, final String description) {
        this.events.put(eventCode, new Pair<>(message, Optional.ofNullable(description)));
        return this;
    }

    public boolean isEventMetadataExist(final int eventCode) {
        return this.events.containsKey(eventCode);
    }

    public Optional<Pair<String, Optional<String>>> lookupEventMetadata(final int eventCode) {
        return Optional.ofNullable(this.events.get(eventCode));
    }

    /**
     * Goes through the LinkedHashMap values, so order follows first insertion of each variant id.
     */
    @Override
    public Iterator<VariantEntity> iterator() {
        return this.variantEntities.values().iterator();
    }

    /**
     * Uses the same fields as equals, plus the class, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getClass(),
                Integer.valueOf(this.id),
                this.getProtocolVersion(),
                this.getDocumentInfo(),
                this.getVendorEntity());
    }

    @Override
    public boolean equals(final Object object) {
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // DeviceEntity.
        if (Objects.isNull(object))
            return false;
        if (!Objects.equals(this.getClass(), object.getClass()))
            return false;
        final DeviceEntity deviceEntity = (DeviceEntity) object;
        return this.id == deviceEntity.id
                && Objects.equals(this.getProtocolVersion(), deviceEntity.getProtocolVersion())
                && Objects.equals(this.getDocumentInfo(), deviceEntity.getDocumentInfo())
                && Objects.equals(this.getVendorEntity(), deviceEntity.getVendorEntity());
    }

    @Override
    public String toString() {
        // %h prints both the identity hash and the value hash in hexadecimal, which tells apart
        // distinct instances that are equal.
        return String.format("%s!%h@%h{id=%d,protocolVersion=%s,documentInfo=%s,vendorEntity=%s,features=%s}",
                this.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(this)), Integer.valueOf(this.hashCode()),
                Integer.valueOf(this.id),
                this.getProtocolVersion(),
                this.getDocumentInfo(),
                this.getVendorEntity(),
                this.getFeatures());
    }

    /**
     * Keys for the per-role menus; a role without an added menu yields empty results.
     */
    public enum UserRole {OBSERVER, MAINTENANCE, SPECIALIST}

    /**
     * The five required values go through the constructor and are checked there; optional values
     * are set through chained methods that reject null, and minCycleTime defaults to 0.
     */
    public static class Builder {
        private final int id;
        private final Version protocolVersion;
        private final DocumentInfo documentInfo;
        private final VendorEntity vendorEntity;
        private final Features features;
        private String family;
        private String name;
        private Baudrate baudrate;
        private long minCycleTime = 0;
        private final List<Integer> additionalIds = new ArrayList<>();

        public Builder(final int id,
                       final Version protocolVersion,
                       final DocumentInfo documentInfo,
                       final VendorEntity vendorEntity,
                       final Features features) {
            this.id = id;
            this.protocolVersion = Objects.requireNonNull(protocolVersion);
            this.documentInfo = Objects.requireNonNull(documentInfo);
            this.vendorEntity = Objects.requireNonNull(vendorEntity);
            this.features = Objects.requireNonNull(features);
        }

        public Builder family(final String family) {
            this.family = Objects.requireNonNull(family);
            return this;
        }

        public Builder name(final String name) {
            this.name = Objects.requireNonNull(name);
            return this;
        }

        public Builder baudrate(final Baudrate baudrate) {
            this.baudrate = Objects.requireNonNull(baudrate);
            return this;
        }

        public Builder minCycleTime(final long minCycleTime) {
            this.minCycleTime = minCycleTime;
            return this;
        }

        /**
         * Each call appends, so repeated calls accumulate ids and duplicates are kept.
         */
        public Builder additionalIds(final Collection<Integer> collection) {
            this.additionalIds.addAll(Objects.requireNonNull(collection));
            return this;
        }

        /**
         * Each call creates a new entity with its own copy of the collected ids, so the builder
         * can be reused.
         */
        public DeviceEntity build() {
            return new DeviceEntity(this);
        }
    }

    /**
     * A pair of a variable and the value it must hold, used as a menu node condition; the pair is
     * also its own payload.
     */
    public static class Condition
            extends Pair<VariableEntity, String>
            implements MenuNode.Condition<Pair<VariableEntity, String>> {

        public Condition(final VariableEntity variableEntity, final String requiredValue) {
            super(variableEntity, requiredValue);
        }

        public VariableEntity getEntity() {
            return this.getKey();
        }

        @Override
        public Pair<VariableEntity, String> getPayload() {
            return this;
        }

        @Override
        public boolean test() {
            // Compares the variable's current value with the required one by equals; both null
            // also counts as met.
            return Objects.equals(this.getKey().getValue(), this.getValue());
        }

        @Override
        public BooleanBinding createBooleanBinding() {
            // Unlike test, yields a JavaFX binding that is re-evaluated whenever the variable's
            // value property changes.
            return this.getKey().valueProperty().isEqualTo(this.getValue());
        }
    }

    /**
     * Implementers supply only getDeviceEntity; every default method calls it again on each use,
     * so returning a different entity changes all answers at once.
     */
    public interface Mixin extends Version.Mixin, VendorEntity.Mixin {

        DeviceEntity getDeviceEntity();

        default int getDeviceId() {
            return this.getDeviceEntity().getId();
        }

        default Collection<Integer> getDeviceAdditionalIds() {
            return this.getDeviceEntity().getAdditionalIds();
        }

        default Version getDeviceProtocolVersion() {
            return this.getDeviceEntity().getProtocolVersion();
        }

        default String getDeviceVersion() {
            return this.getDeviceEntity().getVersion();
        }

        default LocalDate getDeviceReleaseDate() {
            return this.getDeviceEntity().getReleaseDate();
        }

        default String getDeviceCopyright() {
            return this.getDeviceEntity().getCopyright();
        }

        default DocumentInfo getDeviceDocumentInfo() {
            return this.getDeviceEntity().getDocumentInfo();
        }

        default boolean isDeviceCorrespondTo(final DataChannel.DeviceInfo deviceInfo) {
            return this.getDeviceEntity().isCorrespondTo(deviceInfo);
        }

        default boolean isDeviceSupportSioMode() {
            return this.getDeviceEntity().isSupportSioMode();
        }

        default boolean isDeviceSupportBlockParameter() {
            return this.getDeviceEntity().isSupportBlockParameter();
        }

        default boolean isDeviceSupportDataStorage() {
            return this.getDeviceEntity().isSupportDataStorage();
        }

        default Features getDeviceFeatures() {
            return this.getDeviceEntity().getFeatures();
        }

        default Optional<String> getDeviceFamily() {
            return this.getDeviceEntity().getFamily();
        }

        default Optional<String> getDeviceName() {
            return this.getDeviceEntity().getName();
        }

        default Optional<Baudrate> getDeviceBaudrate() {
            return this.getDeviceEntity().getBaudrate();
        }

        default long getDeviceMinCycleTime() {
            return this.getDeviceEntity().getMinCycleTime();
        }

        default boolean hasDeviceAnyProfiles() {
            return this.getDeviceEntity().hasAnyProfiles();
        }

        default boolean isDeviceSupportAnyCommonApplicationProfiles() {
            return this.getDeviceEntity().hasAnyCommonApplicationProfiles();
        }

        default boolean isDeviceSupportAnyFunctionClasses() {
            return this.getDeviceEntity().hasAnyFunctionClasses();
        }

        default boolean isDeviceSupportSmartSensorProfile() {
            return this.getDeviceEntity().isSupportSmartSensorProfile();
        }

        default boolean isDeviceSupportBlobTransferProfile() {
            return this.getDeviceEntity().isSupportBlobTransferProfile();
        }

        default boolean isDeviceSupportFirmwareUpdateProfile() {
            return this.getDeviceEntity().isSupportFirmwareUpdateProfile();
        }

        /**
         * Gives the same result as isDeviceSupportAnyFunctionClasses; both call
         * hasAnyFunctionClasses.
         */
        default boolean isDeviceHaveAnyFunctionClasses() {
            return this.getDeviceEntity().hasAnyFunctionClasses();
        }

        default boolean isDeviceSupportProfile(final Profile profile) {
            return this.getDeviceEntity().isSupportProfile(profile);
        }

        default boolean isDeviceSupportProfile(final Predicate<? super Profile> predicate) {
            return this.getDeviceEntity().isSupportProfile(predicate);
        }

        default boolean isDeviceHaveSingleVariantEntity() {
            return this.getDeviceEntity().hasSingleVariantEntity();
        }

        default Optional<VariantEntity> getDeviceVariantEntity(final String id) {
            return this.getDeviceEntity().getVariantEntity(id);
        }

        default int getDeviceProcessDataLength(final ProcessDataEntity.Type type) {
            return this.getDeviceEntity().getProcessDataLength(type);
        }

        default Collection<ProcessDataEntity> getDeviceProcessDataEntities(final ProcessDataEntity.Type type) {
            return this.getDeviceEntity().getProcessDataEntities(type);
        }

        default Optional<VariableEntity> getAnyDeviceVariableEntity(final int isduIndex) {
            return this.getDeviceEntity().getAnyVariableEntity(isduIndex);
        }

        /**
         * Reaches the private index lookup of DeviceEntity, allowed because this interface is
         * nested in it.
         */
        default Collection<VariableEntity> getDeviceVariableEntities(final int isduIndex) {
            return this.getDeviceEntity().getVariableEntities(isduIndex);
        }

        default Collection<VariableEntity> getDeviceVariableEntities(final VariableEntity.Attributes attributes) {
            return this.getDeviceEntity().getVariableEntities(attributes);
        }

        default Collection<Integer> getDeviceIsduIndexes(final VariableEntity.Attributes attributes) {
            return this.getDeviceEntity().getIsduIndexes(attributes);
        }

        default Optional<ProcessDataEntity> findDeviceProcessDataEntity(final String id) {
            return this.getDeviceEntity().findProcessDataEntity(id);
        }

        default Optional<VariableEntity> findDeviceVariableEntity(final String id) {
            return this.getDeviceEntity().findVariableEntity(id);
        }

        default Optional<MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>> getDeviceProcessDataMenu() {
            return this.getDeviceEntity().getProcessDataMenu();
        }

        default Optional<MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>> getDeviceUserRoleMenu(final UserRole userRole) {
            return this.getDeviceEntity().getUserRoleMenu(userRole);
        }

        default Collection<VariableEntityReference> collectDeviceVariableEntityReferences(final UserRole userRole, final VariableEntityReference.Visitor<Boolean> visitor) {
            return this.getDeviceEntity().collectVariableEntityReferences(userRole, visitor);
        }

        default Collection<VariableEntityReference> collectDeviceVariableEntityReferences(final UserRole userRole, final Predicate<VariableEntityReference> predicate) {
            return this.getDeviceEntity().collectVariableEntityReferences(userRole, predicate);
        }

        default boolean isDeviceIsduErrorMetadataExist(final int errorCode) {
            return this.getDeviceEntity().isIsduErrorMetadataExist(errorCode);
        }

        default Optional<Pair<String, Optional<String>>> lookupDeviceIsduErrorMetadata(final int errorCode) {
            return this.getDeviceEntity().lookupIsduErrorMetadata(errorCode);
        }

        default boolean isDeviceEventMetadataExist(final int errorCode) {
            return this.getDeviceEntity().isEventMetadataExist(errorCode);
        }

        default Optional<Pair<String, Optional<String>>> lookupDeviceEventMetadata(final int errorCode) {
            return this.getDeviceEntity().lookupEventMetadata(errorCode);
        }

        /**
         * Returns the protocol version, whereas getDeviceVersion returns the document's version
         * string.
         */
        @Override
        default Version getVersion() {
            return this.getDeviceEntity().getProtocolVersion();
        }

        @Override
        default VendorEntity getVendorEntity() {
            return this.getDeviceEntity().getVendorEntity();
        }
    }

    /**
     * All three components are required.
     */
    public record DocumentInfo(
            String version,
            LocalDate releaseDate,
            String copyright) {

        /**
         * Each component is checked for null before being assigned, so a DocumentInfo never holds
         * null.
         */
        public DocumentInfo(final String version, final LocalDate releaseDate, final String copyright) {
            this.version = Objects.requireNonNull(version);
            this.releaseDate = Objects.requireNonNull(releaseDate);
            this.copyright = Objects.requireNonNull(copyright);
        }
    }

    public record Features(boolean isSupportSioMode,
                           boolean isSupportBlockParameter,
                           boolean isSupportDataStorage) {

        /**
         * Defaults every feature to false.
         */
        public Features() {
            this(false, false, false);
        }
    }

}
