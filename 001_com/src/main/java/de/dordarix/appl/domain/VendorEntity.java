package de.dordarix.appl.domain;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

/**
 * Entity of the IO-Links IO Device Description vendor.
 *
 * <p>Used only for creation through {@link Builder}.
 *
 */
public class VendorEntity {

  /**
   * Builder of {@link VendorEntity}.
   */
  public static class Builder {

    private final int id;

    private String name;
    private String description;
    private String url;
    private Path logoPath;

    /**
     * The id is the only required field, and any int is accepted without a range check.
     */
    public Builder(int vendorId) {
      this.id = vendorId;
    }

    /**
     * Assigns name.
     *
     * @param name to assign.
     * @return {@code this}, but as builder.
     * @throws NullPointerException if the arguments is null.
     */
    public Builder name(String name) {
      this.name = Objects.requireNonNull(name);
      return this;
    }

    /**
     * Assigns description.
     *
     * @param description to assign.
     * @return {@code this}, but as builder.
     * @throws NullPointerException if the arguments is null.
     */
    public Builder description(String description) {
      this.description = Objects.requireNonNull(description);
      return this;
    }

    /**
     * Assigns url.
     *
     * @param url to assign.
     * @return {@code this}, but as builder.
     * @throws NullPointerException if the arguments is null.
     */
    public Builder url(String url) {
      // Stored as given; the text is not parsed or checked as a URL.
      this.url = Objects.requireNonNull(url);
      return this;
    }

    /**
     * Assigns logo path.
     *
     * @param path where logo is located or should be loaded.
     * @return {@code this}, but as builder.
     * @throws NullPointerException if the arguments is null.
     */
    public Builder logoPath(Path path) {
      this.logoPath = Objects.requireNonNull(path);
      return this;
    }

    /**
     * @return built {@link VendorEntity}.
     */
    public VendorEntity build() {
      return new VendorEntity(this);
    }
  }

  private final int id;
  private final String name;
  private final String description;
  private final String url;
  private final Path logoPath;

  /**
   * Fields left unset on the builder stay null and surface as empty Optionals from the getters.
   */
  private VendorEntity(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.description = builder.description;
    this.url = builder.url;
    this.logoPath = builder.logoPath;
  }

  /**
   * @return id that identifies this vendor.
   */
  public int getId() {
    return id;
  }

  /**
   * @return optional of vendor name.
   */
  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  /**
   * @return optional of vendor description.
   */
  public Optional<String> getDescription() {
    return Optional.ofNullable(description);
  }

  /**
   * @return optional of vendor url.
   */
  public Optional<String> getUrl() {
    return Optional.ofNullable(url);
  }

  /**
   * @return optional logo path to hide absent logo path.
   */
  public Optional<Path> getLogoPath() {
    return Optional.ofNullable(logoPath);
  }

  /**
   * Hash value calculating as {@code Objects.hash(getClass(), id)}.
   */
  @Override
  public int hashCode() {
    // Equality and hash use only the class and the id, so name, description, URL and logo are not
    // compared.
    return Objects.hash(getClass(), id);
  }

  @Override
  public boolean equals(Object o) {
    if (Objects.isNull(o)) return false;
    if (!Objects.equals(getClass(), o.getClass())) return false;
    var entity = (VendorEntity) o;
    return id == entity.id;
  }

  @Override
  public String toString() {
    // The identity hash tells apart instances that are equal by id; %h prints both hashes in hex.
    return String.format("%s!%h@%h{id=%d}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), id);
  }

  /**
   * Provides methods of vendor entities.
   *
   */
  public interface Mixin {

    /**
     * Gets entity which realise methods of the interface.
     *
     * @return entity which realise methods of the interface.
     */
    VendorEntity getVendorEntity();

    /**
     * @return vendor id as unique identifier.
     */
    default int getVendorId() {
      return getVendorEntity().getId();
    }

    /**
     * @return optional of vendor name.
     */
    default Optional<String> getVendorName() {
      return getVendorEntity().getName();
    }

    /**
     * @return optional of vendor description.
     */
    default Optional<String> getVendorDescription() {
      return getVendorEntity().getDescription();
    }

    /**
     * @return optional of vendor url.
     */
    default Optional<String> getVendorUrl() {
      return getVendorEntity().getUrl();
    }

    /**
     * @return optional of vendor logo path.
     */
    default Optional<Path> getVendorLogoPath() {
      return getVendorEntity().getLogoPath();
    }
  }
}
