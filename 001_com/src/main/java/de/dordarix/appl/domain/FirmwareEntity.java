/*
 * Describes one firmware release and decides whether it fits a connected device. The Builder fixes
 * the document info, vendor, revision and optional settings; hardware keys and resource files are
 * added after construction through chained add calls, and these two lists are the only state that
 * changes later. isCorrespondTo compares the device's vendor id with the vendor's id, then tests
 * the device's hardware id against each HardwareKey pattern. The Mixin lets any type that can
 * return a FirmwareEntity expose its properties through default methods.
 */
package de.dordarix.appl.domain;

import de.dordarix.appl.comm.DataChannel;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.util.Pair;

public class FirmwareEntity implements VendorEntity.Mixin,
                                       Iterable<FirmwareEntity.HardwareKey> {

  /**
   * Default retry count, and also the lowest value the builder's setter accepts when assertions
   * are enabled.
   */
  public static final int ACTIVATION_RETRY_BY_DEFAULT = 3;

  private final DocumentInfo documentInfo;
  private final VendorEntity vendorEntity;
  private final String revision;
  private final boolean isPasswordRequired;
  private final int activationRetryCounter;
  private final Path binaryPath;
  private final String description;
  private final String instructions;

  /**
   * Filled after construction through addHardwareKey; duplicates are kept, and the order of
   * addition decides which key findHardwareKey returns first.
   */
  private final List<HardwareKey> hardwareKeys = new ArrayList<>();
  /**
   * Each pair holds a file name as key and its path as value; the same name may appear more than
   * once.
   */
  private final List<Pair<String, Path>> resources = new ArrayList<>();

  private FirmwareEntity(Builder builder) {
    this.documentInfo = builder.documentInfo;
    this.vendorEntity = builder.vendorEntity;
    this.revision = builder.revision;
    this.isPasswordRequired = builder.isPasswordRequired;
    this.activationRetryCounter = builder.activationRetryCounter;
    this.binaryPath = builder.binaryPath;
    this.description = builder.description;
    this.instructions = builder.instructions;
  }

  public String getVersion() {
    return getDocumentInfo().version();
  }

  public LocalDate getReleaseDate() {
    return getDocumentInfo().releaseDate();
  }

  public String getCopyright() {
    return getDocumentInfo().copyright();
  }

  public DocumentInfo getDocumentInfo() {
    return documentInfo;
  }

  @Override
  public VendorEntity getVendorEntity() {
    return vendorEntity;
  }

  /**
   * A device without a hardware id is tested with the empty string. That matches a bare "*"
   * pattern, whose prefix is empty, or an empty exact pattern, and no other key.
   */
  public boolean isCorrespondTo(final DataChannel.DeviceInfo deviceInfo) {
    return Objects.equals(getVendorEntity().getId(), deviceInfo.getVendorId())
      && hasMatchHardwareKey(deviceInfo.getHardwareIdKey().orElse(""));
  }

  public String getRevision() {
    return revision;
  }

  public boolean isPasswordRequired() {
    return isPasswordRequired;
  }

  public int getActivationRetryCounter() {
    return activationRetryCounter;
  }

  /**
   * Null when the builder's binaryPath setter was never called, hence the Optional; description
   * and instructions work the same way.
   */
  public Optional<Path> getBinaryPath() {
    return Optional.ofNullable(binaryPath);
  }

  public Optional<String> getDescription() {
    return Optional.ofNullable(description);
  }

  public Optional<String> getInstructions() {
    return Optional.ofNullable(instructions);
  }

  public FirmwareEntity addHardwareKey(final HardwareKey hardwareKey) {
    hardwareKeys.add(hardwareKey);
    return this;
  }

  /**
   * Returns false when no keys have been added; a null id throws inside isMatch once any key is
   * tested.
   */
  public boolean hasMatchHardwareKey(final String hardwareId) {
    return hardwareKeys.stream().anyMatch(hwk -> hwk.isMatch(hardwareId));
  }

  /**
   * Returns the first matching key in insertion order, so an exact key added after a wildcard that
   * also matches is never returned for that id.
   */
  public Optional<HardwareKey> findHardwareKey(final String hardwareId) {
    return hardwareKeys
      .stream().filter(hwk -> hwk.isMatch(hardwareId)).findFirst();
  }

  public FirmwareEntity addResource(final String filename, final Path path) {
    resources.add(new Pair<>(filename, path));
    return this;
  }

  /**
   * Read-only view of the live list: later addResource calls show through it, but callers cannot
   * add or remove entries.
   */
  public Collection<Pair<String, Path>> getResources() {
    return Collections.unmodifiableCollection(resources);
  }

  @Override
  public Iterator<HardwareKey> iterator() {
    // Hands out the list's own iterator, so calling remove on it deletes hardware keys from this
    // entity.
    return hardwareKeys.iterator();
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals; hardware keys, resources and optional settings take no
    // part, so entities that differ only there are equal.
    return Objects.hash(getClass(), getDocumentInfo(), getVendorEntity(),
                        getRevision());
  }

  @Override
  public boolean equals(Object o) {
    if (Objects.isNull(o)) { return false; }
    // Exact class comparison makes a subclass instance unequal to a plain FirmwareEntity even when
    // the fields match.
    if (!Objects.equals(getClass(), o.getClass())) { return false; }
    FirmwareEntity entity = (FirmwareEntity) o;
    return Objects.equals(getDocumentInfo(), entity.getDocumentInfo())
      && Objects.equals(getVendorEntity(), entity.getVendorEntity())
      && Objects.equals(getRevision(), entity.getRevision());
  }

  @Override
  public String toString() {
    // %h prints hash codes in hex: the identity hash tells instances apart, and the second value
    // is the field-based hashCode.
    return String.format("%s!%h@%h{documentInfo=%s,vendorEntity=%s,revision=%s}",
                         getClass().getSimpleName(),
                         System.identityHashCode(this), hashCode(),
                         getDocumentInfo(), getVendorEntity(), getRevision());
  }

  /**
   * Implementers supply only getFirmwareEntity; every default delegates to it, and getVendorEntity
   * is overridden so the vendor comes from the firmware.
   */
  public interface Mixin extends VendorEntity.Mixin {

    default String getFirmwareVersion() {
      return getFirmwareEntity().getVersion();
    }

    default LocalDate getFirmwareReleaseDate() {
      return getFirmwareEntity().getReleaseDate();
    }

    default String getFirmwareCopyright() {
      return getFirmwareEntity().getCopyright();
    }

    default DocumentInfo getFirmwareDocumentInfo() {
      return getFirmwareEntity().getDocumentInfo();
    }

    default VendorEntity getFirmwareVendorEntity() {
      return getFirmwareEntity().getVendorEntity();
    }

    default boolean isCorrespondTo(DataChannel.DeviceInfo deviceInfo) {
      return getFirmwareEntity().isCorrespondTo(deviceInfo);
    }

    default String getFirmwareRevision() {
      return getFirmwareEntity().getRevision();
    }

    default boolean isFirmwarePasswordRequired() {
      return getFirmwareEntity().isPasswordRequired();
    }

    default int getActivationRetryCounter() {
      return getFirmwareEntity().getActivationRetryCounter();
    }

    default Optional<Path> getFirmwareBinaryPath() {
      return getFirmwareEntity().getBinaryPath();
    }

    default Optional<String> getFirmwareDescription() {
      return getFirmwareEntity().getDescription();
    }

    default Optional<String> getFirmwareInstructions() {
      return getFirmwareEntity().getInstructions();
    }

    default boolean isFirmwareMatchHardwareKey(String hardwareId) {
      return getFirmwareEntity().hasMatchHardwareKey(hardwareId);
    }

    default Optional<HardwareKey> findFirmwareHardwareKey(String hardwareId) {
      return getFirmwareEntity().findHardwareKey(hardwareId);
    }

    default Collection<Pair<String, Path>> getFirmwareResources() {
      return getFirmwareEntity().getResources();
    }

    @Override
    default VendorEntity getVendorEntity() {
      return getFirmwareEntity().getVendorEntity();
    }

    FirmwareEntity getFirmwareEntity();
  }

  public static class Builder {

    private final DocumentInfo documentInfo;
    private final VendorEntity vendorEntity;
    private final String revision;
    private boolean isPasswordRequired;
    /**
     * Starts at the default so build works without calling the setter.
     */
    private int activationRetryCounter = ACTIVATION_RETRY_BY_DEFAULT;
    private Path binaryPath;
    private String description;
    private String instructions;

    /**
     * The three fields that make up equality are required here and rejected when null; the setters
     * below also reject null, so optional fields can be left unset but not set to null.
     */
    public Builder(final DocumentInfo documentInfo,
                   final VendorEntity vendorEntity,
                   final String revision) {
      this.documentInfo = Objects.requireNonNull(documentInfo);
      this.vendorEntity = Objects.requireNonNull(vendorEntity);
      this.revision = Objects.requireNonNull(revision);
    }

    public Builder passwordRequired() {
      this.isPasswordRequired = true;
      return this;
    }

    public Builder activationRetryCounter(final int activationRetryCounter) {
      // Checked only when the JVM runs with assertions enabled; otherwise any int, including
      // values below the default, is stored.
      assert (activationRetryCounter >= ACTIVATION_RETRY_BY_DEFAULT);
      this.activationRetryCounter = activationRetryCounter;
      return this;
    }

    public Builder binaryPath(final Path binaryPath) {
      this.binaryPath = Objects.requireNonNull(binaryPath);
      return this;
    }

    public Builder description(final String description) {
      this.description = Objects.requireNonNull(description);
      return this;
    }

    public Builder instructions(final String instructions) {
      this.instructions = Objects.requireNonNull(instructions);
      return this;
    }

    /**
     * Each call makes a new entity with empty key and resource lists, so one builder can produce
     * several entities.
     */
    public FirmwareEntity build() {
      return new FirmwareEntity(this);
    }
  }

  public record DocumentInfo(String version, LocalDate releaseDate,
                             String copyright) {

    /**
     * Explicit canonical constructor that rejects a null component before assignment.
     */
    public DocumentInfo(String version, LocalDate releaseDate, String copyright) {
      this.version = Objects.requireNonNull(version);
      this.releaseDate = Objects.requireNonNull(releaseDate);
      this.copyright = Objects.requireNonNull(copyright);
    }
  }

  public static class HardwareKey {

    private final String idPattern;
    private final Pair<String, String> productInfo;

    public HardwareKey(final String idPattern) {
      this(idPattern, null);
    }

    /**
     * productInfo may be null, which getProductInfo turns into an empty Optional; its key is read
     * as product id and its value as product name.
     */
    public HardwareKey(final String idPattern,
                       final Pair<String, String> productInfo) {
      this.idPattern = Objects.requireNonNull(idPattern);
      this.productInfo = productInfo;
    }

    public String getIdPattern() {
      return idPattern;
    }

    public Optional<String> getProductId() {
      return getProductInfo().map(Pair::getKey);
    }

    public Optional<String> getProductName() {
      return getProductInfo().map(Pair::getValue);
    }

    public Optional<Pair<String, String>> getProductInfo() {
      return Optional.ofNullable(productInfo);
    }

    /** A pattern ending in '*' matches every id starting with the part before it. */
    public boolean isMatch(final String hardwareId) {
      // Only a trailing '*' counts as a wildcard: pattern "AB*" gives prefix "AB" and matches "AB"
      // and "AB12", while "A*B" is compared by equals and matches only the literal "A*B".
      if (!endsWithWildcard()) { return hardwareId.equals(idPattern); }
      var prefix = idPattern.substring(0, idPattern.length() - 1);
      return hardwareId.startsWith(prefix);
    }

    public boolean endsWithWildcard() {
      return idPattern.endsWith("*");
    }

    @Override
    public int hashCode() {
      // Equality and hash rest on the pattern alone, so keys with the same pattern but different
      // product info are equal.
      return Objects.hash(getClass(), idPattern);
    }

    @Override
    public boolean equals(Object o) {
      if (Objects.isNull(o)) { return false; }
      if (!Objects.equals(getClass(), o.getClass())) { return false; }
      HardwareKey key = (HardwareKey) o;
      return Objects.equals(idPattern, key.idPattern);
    }

    @Override
    public String toString() {
      return String.format("%s!%h@%h{idPattern=%s,productInfo=%s}",
                           getClass().getSimpleName(),
                           System.identityHashCode(this), hashCode(),
                           idPattern, productInfo);
    }
  }
}
