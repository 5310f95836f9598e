package de.dordarix.appl.domain;

import de.dordarix.appl.comm.DataChannel;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.util.Pair;

/**
 * Defines an entity to collect meta information for devices and firmware.
 */
public class FirmwareEntity implements VendorEntity.Mixin, Iterable<FirmwareEntity.HardwareKey> {

    /**
     * The default number of employment attempt during activation
     */
    public static final int ACTIVATION_RETRY_BY_DEFAULT = 3;

    private final DocumentInfo documentInfo;
    private final VendorEntity vendorEntity;
    private final String revision;
    private final boolean isPasswordRequired;
    private int activationRetryCounter;
    private final Path binaryPath;
    private final String description;
    private final String instructions;

    private final List<HardwareKey> hardwareKeys = new ArrayList<>();
    private final List<Pair<String, Path>> resources = new ArrayList<>();

    /**
     * Creates an entity from the builder.
     * @param builder builder with data pool
     */
    private FirmwareEntity(Builder builder) {
        // Hardware keys and resources are not part of the builder. Both lists start empty and are
        // filled through addHardwareKey and addResource after build(), so the entity stays
        // mutable.
        this.documentInfo = builder.documentInfo;
        this.vendorEntity = builder.vendorEntity;
        this.revision = builder.revision;
        this.isPasswordRequired = builder.isPasswordRequired;
        this.activationRetryCounter = builder.activationRetryCounter;
        this.binaryPath = builder.binaryPath;
        this.description = builder.description;
        this.instructions = builder.instructions;
    }

    /**
     * Returns the version in the document info.
     *
     * @return current version
     */
    public String getVersion() {
        return getDocumentInfo().getVersion();
    }

    /**
     * Returns the release date in the document info.
     *
     * @return current release date
     */
    public LocalDate getReleaseDate() {
        return getDocumentInfo().getReleaseDate();
    }

    /**
     * Returns the copyright in the document info.
     *
     * @return current copyright
     */
    public String getCopyright() {
        return getDocumentInfo().getCopyright();
    }

    /**
     * Returns the document information.
     *
     * @return document info
     */
    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    @Override
    public VendorEntity getVendorEntity() {
        return vendorEntity;
    }

    /**
     * Checks if the meta information in this entity corresponds to
     * the intended device.
     * @param deviceInfo information of firmware about corresponding device
     * @return <code>true</code> if matches success, otherwise <code>false</code>
     */
    public boolean isCorrespondTo(DataChannel.DeviceInfo deviceInfo) {
        // A missing hardware id is replaced by an empty text so isMatch never receives null. Both
        // the vendor id and a hardware key must match.
        return Objects.equals(getVendorEntity().getId(), deviceInfo.getVendorId())
                && hasMatchHardwareKey(deviceInfo.getHardwareIdKey().orElse("")); //$NON-NLS-1$
    }

    /**
     * Returns the revision of the firmware.
     * @return firmware revision
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Returns <code>true</code> if when using a password
     * must be provided, otherwise <code>false</code>.
     *
     * @return <code>true</code> password is required, otherwise <code>false</code>.
     */
    public boolean isPasswordRequired() {
        return isPasswordRequired;
    }

    /**
     * Returns the number of attempts to run a command.
     * @return Number of retry attempts
     */
    public int getActivationRetryCounter() {
        return activationRetryCounter;
    }

    /**
     * Optional for binary firmware
     * @return optional binary path
     */
    public Optional<Path> getBinaryPath() {
        return Optional.ofNullable(binaryPath);
    }

    /**
     * Returns the description of the firmware.
     *
     * @return Description or nothing
     */
    public Optional<String> getDescription() {
        return Optional.ofNullable(description);
    }

    /**
     * Returns the instructions for use.
     *
     * @return instructions or nothing
     */
    public Optional<String> getInstructions() {
        return Optional.ofNullable(instructions);
    }

    /**
     * Adds a supported device with the hardware assigned identifier.
     * @param hardwareKey pattern
     * @return this entity to support a builder pattern
     */
    public FirmwareEntity addHardwareKey(HardwareKey hardwareKey) {
        // Keys are kept in insertion order and duplicates are kept. findHardwareKey returns the
        // first match, so add more specific patterns before overlapping wildcard patterns.
        this.hardwareKeys.add(hardwareKey);
        return this;
    }

    /**
     * Returns <code>true</code> if the device has a matched hardware
     * identifier.
     * @param hardwareKey pattern
     * @return <code>true</code> device supported, otherwise <code>false</code>
     */
    public boolean hasMatchHardwareKey(String hardwareKey) {
        return hardwareKeys.stream().anyMatch(k -> k.isMatch(hardwareKey));
    }

    /**
     * Returns the hardware identifier for the device key.
     * @param hardwareKey pattern
     * @return hardware key or nothing
     */
    public Optional<HardwareKey> findHardwareKey(String hardwareKey) {
        // Returns the first key in insertion order whose pattern matches. When an exact pattern
        // and a wildcard pattern both match, the one added earlier wins.
        return hardwareKeys.stream()
                .filter(k -> k.isMatch(hardwareKey))
                .findFirst();
    }

    /**
     * Adds additional resources as link entry/path pairs.
     * @param name resource name
     * @param path resource address
     * @return this entity to support a builder pattern
     */
    public FirmwareEntity addResource(String name, Path path) {
        this.resources.add(new Pair<>(name, path));
        return this;
    }

    /**
     * Returns resources description as pairs of of name and file path.
     * @return unmodifiable collection
     */
    public Collection<Pair<String, Path>> getResources() {
        // A read-only view of the live list, so resources added later appear in collections
        // already handed out.
        return Collections.unmodifiableCollection(resources);
    }

    @Override
    public Iterator<HardwareKey> iterator() {
        // Iterates the live key list. Adding keys while iterating fails, and removing through the
        // iterator changes this entity.
        return hardwareKeys.iterator();
    }

    @Override
    public int hashCode() {
        // Identity covers only the document info, vendor and revision. Keys, resources, password
        // flag, retry counter, paths and texts are ignored, so entities that differ only in those
        // are equal. The Class object is part of the hash, so values can differ between JVM runs
        // and should not be stored.
        return Objects.hash(getClass(), getDocumentInfo(), getVendorEntity(), getRevision());
    }

    @Override
    public boolean equals(Object obj) {

        if (Objects.isNull(obj)) {
            return false;
        }

        // Exact class comparison, so a subclass instance is never equal to a plain FirmwareEntity.
        if (!Objects.equals(getClass(), obj.getClass())) {
            return false;
        }

        FirmwareEntity that = (FirmwareEntity) obj;
        return Objects.equals(getDocumentInfo(), that.getDocumentInfo())
                &&Objects.equals(getVendorEntity(), that.getVendorEntity())
                && Objects.equals(getRevision(), that.getRevision());
    }

    @Override
    public String toString() {
        // Prints the simple class name, the identity hash and the value hash in hex, then the
        // identifying fields, e.g. "FirmwareEntity!1b6d3586@7a81197d{...}".
        return String.format("%s!%h@%h{documentInfo=%s,vendorEntity=%s,revision=%s}", getClass().getSimpleName(), //$NON-NLS-1$
                System.identityHashCode(this), hashCode(),getDocumentInfo(), getVendorEntity(), getRevision());
    }

    /**
     * Standard interface for providing a firmware entity.
     */
    public interface Mixin extends VendorEntity.Mixin {

        /**
         * Returns the value of the firmware version in the document info.
         *
         * @return current version as text
         */
        default String getFirmwareVersion() {
            return getFirmwareEntity().getVersion();
        }

        /**
         * Returns the document release date of the firmware.
         *
         * @return date of document issue
         */
        default LocalDate getFirmwareReleaseDate() {
            return getFirmwareEntity().getReleaseDate();
        }

        /**
         * Returns the copyright of the firmware.
         *
         * @return current copyright
         */
        default String getFirmwareCopyright() {
            return getFirmwareEntity().getCopyright();
        }

        /**
         * Returns document information about the firmware.
         *
         * @return comprehensive document info
         */
        default DocumentInfo getFirmwareDocumentInfo() {
            return getFirmwareEntity().getDocumentInfo();
        }

        /**
         * Returns the manufacturer related to the firmware.
         *
         * @return vendor entity
         */
        default VendorEntity getFirmwareVendorEntity() {
            return getFirmwareEntity().getVendorEntity();
        }

        /**
         * Checks if the meta information in this entity corresponds to
         * the intended device.
         * @param deviceInfo information of firmware about corresponding device
         * @return <code>true</code> if matches success, otherwise <code>false</code>
         */
        default boolean isCorrespondTo(DataChannel.DeviceInfo deviceInfo) {
            return getFirmwareEntity().isCorrespondTo(deviceInfo);
        }

        /**
         * Returns the revision of the firmware.
         *
         * @return current firmware revision
         */
        default String getFirmwareRevision() {
            return getFirmwareEntity().getRevision();
        }

        /**
         * Returns <code>true</code> if the firmware requires a password,
         * otherwise <code>false</code>.
         *
         * @return <code>true</code> password is required, otherwise <code>false</code>.
         */
        default boolean isFirmwarePasswordRequired() {
            return getFirmwareEntity().isPasswordRequired();
        }

        /**
         * Returns the number of attempts to run a command.
         * @return Number of retry attempts
         */
        default int getActivationRetryCounter() {
            return getFirmwareEntity().getActivationRetryCounter();
        }

        /**
         * Optional for binary firmware
         * @return optional binary path
         */
        default Optional<Path> getFirmwareBinaryPath() {
            return getFirmwareEntity().getBinaryPath();
        }

        /**
         * Returns the description of the firmware.
         *
         * @return Description or nothing
         */
        default Optional<String> getFirmwareDescription() {
            return getFirmwareEntity().getDescription();
        }

        /**
         * Returns the instructions for use.
         *
         * @return instructions or nothing
         */
        default Optional<String> getFirmwareInstructions() {
            return getFirmwareEntity().getInstructions();
        }

        /**
         * Returns <code>true</code> if the device has a matched hardware
         * identifier.
         * @param hardwareKey pattern
         * @return <code>true</code> device supported, otherwise <code>false</code>
         */
        default boolean isFirmwareMatchHardwareKey(String hardwareKey) {
            return getFirmwareEntity().hasMatchHardwareKey(hardwareKey);
        }

        /**
         * Returns the hardware identifier for the device key.
         * @param hardwareKey pattern
         * @return hardware key or nothing
         */
        default Optional<HardwareKey> findFirmwareHardwareKey(String hardwareKey) {
            return getFirmwareEntity().findHardwareKey(hardwareKey);
        }

        /**
         * Returns resources description as pairs of of name and file path.
         *
         * @return unmodifiable collection
         */
        default Collection<Pair<String, Path>> getFirmwareResources() {
            return getFirmwareEntity().getResources();
        }

        /**
         * Routes the vendor through the firmware entity, so implementors only supply
         * getFirmwareEntity.
         */
        @Override
        default VendorEntity getVendorEntity() {
            return getFirmwareEntity().getVendorEntity();
        }

        /**
         * @return firmware entity
         */
        FirmwareEntity getFirmwareEntity();
    }

    /**
     * Builder for the creation of
     * {@linkplain de.dordarix.appl.domain.FirmwareEntity} objects.
     */
    public static class Builder {

        private final DocumentInfo documentInfo;
        private final VendorEntity vendorEntity;
        private final String revision;
        private boolean isPasswordRequired;
        /**
         * Defaults: three activation attempts and no password. The three constructor arguments are
         * mandatory and rejected when null.
         */
        private int activationRetryCounter = ACTIVATION_RETRY_BY_DEFAULT;
        private Path binaryPath;
        private String description;
        private String instructions;

        /**
         * Constructor to create an object.
         *
         * @param documentInfo desired document information
         * @param vendorEntity related manufacturer
         * @param revision revision title
         */
        public Builder(DocumentInfo documentInfo, VendorEntity vendorEntity, String revision) {
            this.documentInfo = Objects.requireNonNull(documentInfo);
            this.vendorEntity = Objects.requireNonNull(vendorEntity);
            this.revision = Objects.requireNonNull(revision);
        }

        /**
         * Specifies that the password is required.
         * @return builder with designating entity
         */
        public Builder passwordRequired() {
            this.isPasswordRequired = true;
            return this;
        }

        /**
         * The number of attempts to run a command.
         * This value must be greater than or equal to three.
         * @param activationRetryCounter sum of attempts
         * @return builder with designating entity
         */
        public Builder activationRetryCounter(int activationRetryCounter) {
            // Accepts only values of at least ACTIVATION_RETRY_BY_DEFAULT (3). The check is a Java
            // assertion, so it runs only when assertions are enabled.
            assert activationRetryCounter >= ACTIVATION_RETRY_BY_DEFAULT;
            this.activationRetryCounter = activationRetryCounter;
            return this;
        }

        /**
         * Specifies the firmware as a binary file and adds the path.
         * @param binaryPath Path of the binary file
         * @return builder with designating entity
         */
        public Builder binaryPath(Path binaryPath) {
            // Optional setters reject null, so the matching getter returns an empty Optional only
            // when the setter was never called.
            this.binaryPath = Objects.requireNonNull(binaryPath);
            return this;
        }

        /**
         * Defines the full description of the firmware.
         * @param description Description for pick up
         * @return builder with designating entity
         */
        public Builder description(String description) {
            this.description = Objects.requireNonNull(description);
            return this;
        }

        /**
         * Defines the instructions for use.
         *
         * @param instructions Description for use
         * @return builder with designating entity
         */
        public Builder instructions(String instructions) {
            this.instructions = Objects.requireNonNull(instructions);
            return this;
        }

        /**
         * Calls the class constructor to create a new object with
         * the data from this builder.
         * @return new firmware entity
         */
        public FirmwareEntity build() {
            return new FirmwareEntity(this);
        }
    }

    /**
     * Information about the title data.
     */
    public static class DocumentInfo {

        private final String version;
        private final LocalDate releaseDate;
        private final String copyright;

        /**
         * Initialise the object
         *
         * @param version current version
         * @param releaseDate date of release
         * @param copyright desired copyright
         */
        public DocumentInfo(String version, LocalDate releaseDate, String copyright) {
            this.version = Objects.requireNonNull(version);
            this.releaseDate = Objects.requireNonNull(releaseDate);
            this.copyright = Objects.requireNonNull(copyright);
        }

        /**
         * Returns version.
         *
         * @return current version
         */
        public String getVersion() {
            return version;
        }

        /**
         * Returns release date
         *
         * @return date of release
         */
        public LocalDate getReleaseDate() {
            return releaseDate;
        }

        /**
         * Returns copyright.
         *
         * @return current copyright
         */
        public String getCopyright() {
            return copyright;
        }

        @Override
        public int hashCode() {
            // All three fields are non-null after construction, so equals and hashCode need no
            // null handling for them.
            return Objects.hash(getClass(), version, releaseDate, copyright);
        }

        @Override
        public boolean equals(Object obj) {

            if (Objects.isNull(obj)) {
                return false;
            }

            if (!Objects.equals(getClass(), obj.getClass())) {
                return false;
            }

            DocumentInfo that = (DocumentInfo) obj;
            return Objects.equals(version, that.version)
                    && Objects.equals(releaseDate, that.releaseDate)
                    && Objects.equals(copyright, that.copyright);
        }

        @Override
        public String toString() {
            // The release date is printed in ISO local form (yyyy-MM-dd) regardless of locale.
            return String.format("%s!%h@%h{version=%s,releaseDate=%s,copyright=%s}", getClass().getSimpleName(), //$NON-NLS-1$
                    System.identityHashCode(this), hashCode(), version, releaseDate.format(DateTimeFormatter.ISO_LOCAL_DATE), copyright);
        }
    }

    /**
     * Hardware key defines a specific ID according to the template.
     */
    public static class HardwareKey {

        private final String idPattern;
        private final Pair<String, String> productInfo;

        /**
         * Constructor for creation of instance without product information.
         * but subject to an established template for hardware ID.
         *
         * @param idPattern template for hardware ID
         */
        public HardwareKey(String idPattern) {
            // No product info, so getProductId, getProductName and getProductInfo all return
            // empty.
            this(idPattern, null);
        }

        /**
         * Constructor for creation of instance using hardware ID
         * and an opt product information.
         *
         * @param idPattern template for hardware ID
         * @param productInfo optional information about the device
         */
        public HardwareKey(String idPattern, Pair<String, String> productInfo) {
            this.idPattern = Objects.requireNonNull(idPattern);
            this.productInfo = productInfo;
        }

        /**
         * Returns the hardware pattern for the ID.
         *
         * @return hardware template key
         */
        public String getIdPattern() {
            return idPattern;
        }

        /**
         * Returns product part number
         *
         * @return part number or nothing
         */
        public Optional<String> getProductId() {
            return getProductInfo().map(Pair::getKey);
        }

        /**
         * Returns the product name or nothing
         *
         * @return product name
         */
        public Optional<String> getProductName() {
            return getProductInfo().map(Pair::getValue);
        }

        /**
         * Returns both, the product id and name or nothing
         *
         * @return pair of product id and name.
         */
        public Optional<Pair<String, String>> getProductInfo() {
            return Optional.ofNullable(productInfo);
        }

        /**
         * Returns <code>true</code> if the device has a matched hardware
         * identifier.
         * @param hardwareKey pattern
         * @return <code>true</code> device supported, otherwise <code>false</code>
         */
        public boolean isMatch(String hardwareKey) {
            // Only a trailing '*' is a wildcard; a '*' anywhere else is compared literally.
            // Without a wildcard the key must equal the pattern exactly. With one, the key must
            // start with the pattern minus the '*', so "AB*" matches "AB" and "AB12" but not "A1".
            // The key must not be null.
            return !endsWithWildcard()
                    ? hardwareKey.equals(idPattern)
                    : hardwareKey.startsWith(idPattern.substring(0, idPattern.length()-1));

        }

        /**
         * Checks whether the mask is specified at the end.
         *
         * @return <code>true</code> mask is specified, otherwise <code>false</code>.
         */
        public boolean endsWithWildcard() {
            return idPattern.endsWith("*"); //$NON-NLS-1$
        }

        @Override
        public int hashCode() {
            // Equality and hash use only the id pattern. Keys that differ only in product info are
            // equal.
            return Objects.hash(getClass(), idPattern);
        }

        @Override
        public boolean equals(Object obj) {

            if (Objects.isNull(obj)) {
                return false;
            }

            if (!Objects.equals(getClass(), obj.getClass())) {
                return false;
            }

            HardwareKey that = (HardwareKey) obj;
            return Objects.equals(idPattern, that.idPattern);
        }

        @Override
        public String toString() {
            return String.format("%s!%h@%h{idPattern=%s,productInfo=%s}", getClass().getSimpleName(), //$NON-NLS-1$
                    System.identityHashCode(this), hashCode(), idPattern, productInfo);
        }
    }
}
