package de.dordarix.appl.domain;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Entity of the IO-Links IO Device Description variant.
 *
 * <p>Used only for creation through {@link Builder}.
 *
 */
public class VariantEntity {

  private final String id;
  private final String name;
  private final String description;
  private final Path symbolPath;
  private final Path logoPath;
  private final Connection connection;

  /**
   * Builder of {@link VariantEntity}.
   *
   */
  public static class Builder {

    private final String id;

    private String name;
    private String description;
    private Path symbolPath;
    private Path logoPath;
    private Connection connection;

    /**
     * The id is the only required field; a null id throws NullPointerException.
     */
    public Builder(String variantId) {
      this.id = Objects.requireNonNull(variantId);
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
     * Assigns symbol path.
     *
     * @param path where symbol is located or should be loaded.
     * @return {@code this}, but as builder.
     * @throws NullPointerException if the arguments is null.
     */
    public Builder symbolPath(Path path) {
      this.symbolPath = Objects.requireNonNull(path);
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
     * Assigns connection.
     *
     * @param connection to assign.
     * @return {@code this}, but as builder.
     * @throws NullPointerException if the arguments is null.
     */
    public Builder connection(Connection connection) {
      this.connection = Objects.requireNonNull(connection);
      return this;
    }

    /**
     * @return built {@link VariantEntity}.
     */
    public VariantEntity build() {
      return new VariantEntity(this);
    }
  }

  /**
   * This class describes the wire of the {@link Connection}.
   *
   */
  public static class Wire {

    /**
     * Function of a {@link Wire}.
     *
     */
    public enum Function {
      /**
       * The values L+, L-, C/Q and Other differ from the constant names, and findFunction searches
       * by these values.
       */
      NC, L_PLUS("L+"), L_MINUS("L-"), P24, N24, C_Q("C/Q"), OTHER("Other");

      private final String value;

      Function(String symbol) {
        value = Objects.requireNonNull(symbol);
      }

      /**
       * Constants without a symbol use their own name as value, e.g. NC and P24.
       */
      Function() {
        value = name();
      }

      /**
       * @return value of the given enum {@link Function}.
       */
      public String getValue() {
        return value;
      }
    }

    /**
     * Color of a {@link Wire}.
     *
     */
    public enum Color {
      /**
       * Each color holds a hex RGB string and a message key for its translated name.
       */
      BK("#000000", "i18n|domain.color.bk"), BN("#A52A2A", "i18n|domain.color.bn"),
      RD("#FF0000", "i18n|domain.color.rd"), OG("#FFA500", "i18n|domain.color.og"),
      YE("#FFFF00", "i18n|domain.color.ye"), GN("#008000", "i18n|domain.color.gn"),
      BU("#0000FF", "i18n|domain.color.bu"), VT("#EE82EE", "i18n|domain.color.vt"),
      GY("#808080", "i18n|domain.color.gy"), WH("#FFFFFF", "i18n|domain.color.wh"),
      PK("#FFC0CB", "i18n|domain.color.pk"), GD("#FFD700", "i18n|domain.color.gd"),
      TQ("#40E0D0", "i18n|domain.color.tq"), SR("#C0C0C0", "i18n|domain.color.sr");

      private final String value;
      private final String message;

      Color(String colorValue, String messageKey) {
        value = Objects.requireNonNull(colorValue);
        message = Objects.requireNonNull(messageKey);
      }

      /**
       * @return value of the given enum {@link Color}. Examples: "#000000", "#008000"
       */
      public String getValue() {
        return value;
      }

      /**
       * @return translatable message key of the given enum {@link Color}. Example: "i18n|domain.color.bk"
       */
      public String getMessage() {
        return message;
      }
    }

    /**
     * Builder of {@link Wire}.
     *
     */
    public static class Builder {

      private final int number;
      private final Function function;
      private final Color color;
      private String description;

      /**
       * The number is stored as given, with no range check.
       */
      public Builder(int number, Function function, Color color) {
        this.number = number;
        this.function = Objects.requireNonNull(function);
        this.color = Objects.requireNonNull(color);
      }

      /**
       * @param description presented to the user.
       * @return {@code this}, but as builder.
       */
      public Builder description(String description) {
        this.description = Objects.requireNonNull(description);
        return this;
      }

      /**
       * The description may stay unset; getDescription then returns an empty Optional.
       */
      public Wire build() {
        return new Wire(this);
      }
    }

    /**
     * Finds optional function whose value equals the given name.
     */
    public static Optional<Function> findFunction(String name) {
      // Matches the display value, not the constant name: "L+" finds L_PLUS, "L_PLUS" finds
      // nothing, and "NC" finds NC. A null name yields an empty result.
      return Arrays.stream(Function.values()).filter(v -> v.getValue().equals(name)).findFirst();
    }

    private final int number;
    private final Function function;
    private final Color color;

    private final String description;

    private Wire(Builder builder) {
      this.number = builder.number;
      this.function = builder.function;
      this.color = builder.color;
      this.description = builder.description;
    }

    /**
     * @return number of the wire. Examples: 1,2,3,4....
     */
    public int getNumber() {
      return number;
    }

    /**
     * @return function of the wire.
     */
    public Function getFunction() {
      return function;
    }

    /**
     * @return color of the wire.
     */
    public Color getColor() {
      return color;
    }

    /**
     * @return optional description of the given {@link Wire}.
     */
    public Optional<String> getDescription() {
      return Optional.ofNullable(description);
    }

    /**
     * Hash value calculating as {@code Objects.hash(getClass(), number)}.
     */
    @Override
    public int hashCode() {
      // Wires are equal when their numbers match, whatever their function, color or description.
      return Objects.hash(getClass(), number);
    }

    @Override
    public boolean equals(Object o) {
      if (Objects.isNull(o)) return false;
      if (!Objects.equals(getClass(), o.getClass())) return false;
      var wire = (Wire) o;
      return number == wire.number;
    }

    @Override
    public String toString() {
      return String.format(
          "%s!%h@%h{number=%d,function=%s,color=%s}",
          getClass().getSimpleName(),
          System.identityHashCode(this),
          hashCode(),
          number,
          function,
          color);
    }
  }

  /**
   * Connection entity presents the way how the device and sensor is plugged together.
   * This plug differs by type and wires number.
   *
   */
  public static class Connection implements Iterable<Wire> {

    public enum Type {
      M5,
      M8,
      M12_4,
      M12_5,
      OTHER,
      CABLE
    }

    public static class Builder {

      private final Type type;

      private String description;
      private Path symbolPath;

      public Builder(Type type) {
        this.type = Objects.requireNonNull(type);
      }

      /**
       * Assigns description of the connection.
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
       * Assigns symbol path.
       *
       * @param path where symbol is located or should be loaded.
       * @return {@code this}, but as builder.
       * @throws NullPointerException if the arguments is null.
       */
      public Builder symbolPath(Path path) {
        this.symbolPath = Objects.requireNonNull(path);
        return this;
      }

      /**
       * @return built {@link Connection}.
       */
      public Connection build() {
        return new Connection(this);
      }
    }

    private final Type type;
    private final String description;
    private final Path symbolPath;

    /**
     * The list stays mutable after build; addWire appends in call order.
     */
    private final List<Wire> wires = new ArrayList<>();

    private Connection(Builder builder) {
      this.type = builder.type;
      this.description = builder.description;
      this.symbolPath = builder.symbolPath;
    }

    /**
     * @return type of the connection according to {@link Type}.
     */
    public Type getType() {
      return type;
    }

    /**
     * @return description of the connection.
     */
    public Optional<String> getDescription() {
      return Optional.ofNullable(description);
    }

    /**
     * @return path where the symbol of the connection is located.
     */
    public Optional<Path> getSymbolPath() {
      return Optional.ofNullable(symbolPath);
    }

    /**
     * Adds given wire to the connection.
     *
     * @param wire to add.
     * @return {@code this}.
     */
    public Connection addWire(Wire wire) {
      // Duplicates and null are stored as given. Since the connection object is shared, this also
      // changes any VariantEntity that holds it.
      wires.add(wire);
      return this;
    }

    @Override
    public Iterator<Wire> iterator() {
      return wires.iterator();
    }

    /**
     * Hash value calculating as {@code Objects.hash(getClass(), type)}.
     */
    @Override
    public int hashCode() {
      // Connections are equal by type alone. Wires, description and symbol are not compared, so
      // two M12_4 connections with different wires are equal.
      return Objects.hash(getClass(), type);
    }

    @Override
    public boolean equals(Object o) {
      if (Objects.isNull(o)) return false;
      if (!Objects.equals(getClass(), o.getClass())) return false;
      var connection = (Connection) o;
      return Objects.equals(type, connection.type);
    }

    @Override
    public String toString() {
      // Prints every wire through Wire.toString.
      return String.format(
          "%s!%h@%h{type=%s,wires=%s}",
          getClass().getSimpleName(), System.identityHashCode(this), hashCode(), type, wires);
    }
  }

  /**
   * Optional fields left unset on the builder stay null and are exposed only through Optional
   * getters.
   */
  private VariantEntity(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.description = builder.description;
    this.symbolPath = builder.symbolPath;
    this.logoPath = builder.logoPath;
    this.connection = builder.connection;
  }

  /**
   * @return id that identifies this variant.
   */
  public String getId() {
    return id;
  }

  /**
   * @return optional of name to hide absent variant name.
   */
  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  /**
   * @return optional of description to hide absent variant description.
   */
  public Optional<String> getDescription() {
    return Optional.ofNullable(description);
  }

  /**
   * @return optional symbol path to hide absent symbol path.
   */
  public Optional<Path> getSymbolPath() {
    return Optional.ofNullable(symbolPath);
  }

  /**
   * @return optional logo path to hide absent logo path.
   */
  public Optional<Path> getLogoPath() {
    return Optional.ofNullable(logoPath);
  }

  /**
   * @return true if variant have non-empty connection, otherwise false.
   */
  public boolean hasConnection() {
    // Gives the same answer as getConnection().isPresent().
    return Objects.nonNull(connection);
  }

  /**
   * @return optional connection to hide absent connection.
   */
  public Optional<Connection> getConnection() {
    return Optional.ofNullable(connection);
  }

  /**
   * Hash value calculating as {@code Objects.hash(getClass(), id)}.
   */
  @Override
  public int hashCode() {
    // Equality and hash use only the class and the id, so name, paths and connection are not
    // compared.
    return Objects.hash(getClass(), id);
  }

  @Override
  public boolean equals(Object o) {
    if (Objects.isNull(o)) return false;
    if (!Objects.equals(getClass(), o.getClass())) return false;
    var entity = (VariantEntity) o;
    return Objects.equals(id, entity.id);
  }

  @Override
  public String toString() {
    // The identity hash tells apart instances that are equal by id.
    return String.format("%s!%h@%h{id=%s}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), id);
  }

  /**
   * Provides methods of variant entities.
   *
   */
  public interface Mixin {

    /**
     * Gets entity which realise methods of the interface.
     *
     * @return entity which realise methods of the interface.
     */
    VariantEntity getVariantEntity();

    /**
     * @return variant id as unique identifier.
     */
    default String getVariantId() {
      return getVariantEntity().getId();
    }

    /**
     * @return optional of variant name.
     */
    default Optional<String> getVariantName() {
      return getVariantEntity().getName();
    }

    /**
     * @return optional of variant description.
     */
    default Optional<String> getVariantDescription() {
      return getVariantEntity().getDescription();
    }

    /**
     * @return optional of variant symbol path.
     */
    default Optional<Path> getVariantSymbolPath() {
      return getVariantEntity().getSymbolPath();
    }

    /**
     * @return optional of variant logo path.
     */
    default Optional<Path> getVariantLogoPath() {
      return getVariantEntity().getLogoPath();
    }

    /**
     * @return true if variant entity have non-empty connection, otherwise false.
     */
    default boolean isVariantHaveConnection() {
      return getVariantEntity().hasConnection();
    }

    /**
     * @return optional connection of the variant.
     */
    default Optional<Connection> getVariantConnection() {
      return getVariantEntity().getConnection();
    }
  }
}
