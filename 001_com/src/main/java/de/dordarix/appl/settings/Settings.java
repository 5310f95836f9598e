/*
 * Holds the application's user preferences as JavaFX observable properties: locale, update and
 * finder flags, an optional proxy, the last opened directory, sets of paths, and selected user
 * roles. Every mutator first checks whether the value actually changes and returns early if it
 * does not. Otherwise it writes the property and, unless told not to, moves the shared timestamp
 * to the current instant, so the timestamp tracks the last real modification. The nested Proxy
 * type is an immutable value held in one of those properties. The Mixin interface lets any holder
 * of a Settings instance expose its readers and properties through delegating default methods.
 */
package de.dordarix.appl.settings;

import de.dordarix.appl.domain.DeviceEntity.UserRole;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SetProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleSetProperty;
import javafx.collections.FXCollections;

/**
 * Mutable settings container whose state lives entirely in JavaFX properties, so UI controls can
 * bind to it directly while the setter methods keep the timestamp consistent.
 */
public class Settings {

  /**
   * Last-modified instant, bumped by updateTimestamp whenever a setter changes a value with
   * isUpdateTimestamp true; it also takes part in equals, so two otherwise identical instances
   * with different timestamps are unequal.
   */
  private final ObjectProperty<Instant> timestampProperty;
  private final ObjectProperty<Locale> localeProperty;
  private final BooleanProperty isUseIoddFinderProperty;
  private final BooleanProperty isCheckUpdatesProperty;
  /**
   * Null means no proxy is configured; getProxy and isProxyExists translate that null into an
   * empty Optional and false.
   */
  private final ObjectProperty<Proxy> proxyProperty;
  private final BooleanProperty isRememberProxyPasswordProperty;
  private final ObjectProperty<Path> lastOpenedDirectoryProperty;
  /**
   * The three set properties are each created around an observable set, so add, remove, contains
   * and clear on the property operate on that set.
   */
  private final SetProperty<Path> lastOpenedIoddsProperty;
  private final SetProperty<Path> ioddDirectoriesProperty;
  /**
   * Wrapping an EnumSet makes getSelectedUserRoles return roles in the enum's declaration order.
   */
  private final SetProperty<UserRole> selectedUserRolesProperty;

  public Settings() {

    // Convenience constructors all funnel into the four-argument one, defaulting the locale to the
    // JVM default and both flags to false.
    this(Instant.now(), Locale.getDefault(), false);
  }

  public Settings(final Instant instant) {

    this(instant, Locale.getDefault(), false);
  }

  public Settings(final Instant instant, final Locale locale) {

    this(instant, locale, false);
  }

  public Settings(final Instant instant, final Locale locale, final boolean isCheckUpdates) {

    // The three-argument form always passes false for isUseIoddFinder; only the four-argument
    // constructor can enable it.
    this(instant, locale, false, isCheckUpdates);
  }

  /**
   * Timestamp and locale are required non-null here and throw NullPointerException otherwise;
   * proxy and last directory start null, and the three sets start empty.
   */
  public Settings(final Instant instant, final Locale locale, final boolean isUseIoddFinder, final boolean isCheckUpdates) {

    this.proxyProperty = new SimpleObjectProperty<>();
    this.isRememberProxyPasswordProperty = new SimpleBooleanProperty();
    this.lastOpenedDirectoryProperty = new SimpleObjectProperty<>();
    this.lastOpenedIoddsProperty = new SimpleSetProperty<>(FXCollections.observableSet(new Path[] {}));
    this.ioddDirectoriesProperty = new SimpleSetProperty<>(FXCollections.observableSet(new Path[] {}));
    this.selectedUserRolesProperty = new SimpleSetProperty<>(FXCollections.observableSet(EnumSet.noneOf(UserRole.class)));

    this.timestampProperty = new SimpleObjectProperty<>(Objects.requireNonNull(instant));
    this.localeProperty = new SimpleObjectProperty<>(Objects.requireNonNull(locale));
    this.isUseIoddFinderProperty = new SimpleBooleanProperty(isUseIoddFinder);
    this.isCheckUpdatesProperty = new SimpleBooleanProperty(isCheckUpdates);
  }

  /**
   * Central hook used by every mutator; a setter that finds no change returns before reaching it,
   * so no-op calls leave the timestamp untouched.
   */
  public void updateTimestamp() {

    this.timestampProperty.set(Instant.now());
  }

  /**
  * Use this method carefully!
  */
  public void setTimestamp(final Instant instant) {

    // Unlike the other setters this writes the timestamp directly, with no equality check, and
    // rejects null.
    this.timestampProperty.set(Objects.requireNonNull(instant));
  }

  public Instant getTimestamp() {

    return this.timestampProperty.get();
  }

  /**
   * Writing through the returned property bypasses the change check and the timestamp bump done by
   * setLocale-style methods; the same holds for every property accessor in this class.
   */
  public ObjectProperty<Instant> timestampProperty() {

    return this.timestampProperty;
  }

  public void setLocale(final Locale locale) {

    setLocale(locale, true);
  }

  /**
   * Every two-argument setter below follows the same pattern: return early if nothing changes,
   * write the property, then bump the timestamp only when isUpdateTimestamp is true, which lets
   * bulk loading restore values without altering the stored timestamp.
   */
  public void setLocale(final Locale locale, final boolean isUpdateTimestamp) {

    // Because the current locale is normally non-null, a null argument fails this check and then
    // throws at requireNonNull rather than returning quietly.
    if (Objects.equals(getLocale(), locale)) {
      return;
    }
    this.localeProperty.set(Objects.requireNonNull(locale));

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public Locale getLocale() {

    return this.localeProperty.get();
  }

  public ObjectProperty<Locale> localeProperty() {

    return this.localeProperty;
  }

  public void setUseIoddFinderUpdates(final boolean isUseIoddFinderUpdates) {

    setUseIoddFinderUpdates(isUseIoddFinderUpdates, true);
  }

  public void setUseIoddFinderUpdates(final boolean isUseIoddFinderUpdates, final boolean isUpdateTimestamp) {

    // Example: the finder flag is false and false is passed, so the method returns immediately and
    // the timestamp stays as it was.
    if (isUseIoddFinder() == isUseIoddFinderUpdates) {
      return;
    }

    this.isUseIoddFinderProperty.set(isUseIoddFinderUpdates);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public boolean isUseIoddFinder() {

    return this.isUseIoddFinderProperty.get();
  }

  public BooleanProperty isUseIoddFinderProperty() {

    return this.isUseIoddFinderProperty;
  }

  public void setCheckUpdates(final boolean isCheckUpdates) {

    setCheckUpdates(isCheckUpdates, true);
  }

  public void setCheckUpdates(final boolean isCheckUpdates, final boolean isUpdateTimestamp) {

    if (isCheckUpdates() == isCheckUpdates) {
      return;
    }

    this.isCheckUpdatesProperty.set(isCheckUpdates);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public boolean isCheckUpdates() {

    return this.isCheckUpdatesProperty.get();
  }

  public BooleanProperty isCheckUpdatesProperty() {

    return this.isCheckUpdatesProperty;
  }

  public void clearProxy() {

    clearProxy(true);
  }

  public void clearProxy(final boolean isUpdateTimestamp) {

    // Clearing an already absent proxy is a no-op and does not touch the timestamp.
    if (Objects.isNull(this.proxyProperty.get())) {
      return;
    }
    this.proxyProperty.set(null);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public void setProxy(final Proxy proxy) {

    setProxy(proxy, true);
  }

  public void setProxy(final Proxy proxy, final boolean isUpdateTimestamp) {

    // When no proxy is set, passing null matches and returns silently; when a proxy exists, null
    // reaches requireNonNull and throws, so clearProxy is the way to remove it.
    if (Objects.equals(this.proxyProperty.get(), proxy)) {
      return;
    }
    // Proxy.equals compares host, port and credentials, so re-setting an identical proxy counts as
    // no change.
    this.proxyProperty.set(Objects.requireNonNull(proxy));

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public boolean isProxyExists() {

    return getProxy().isPresent();
  }

  public BooleanBinding isProxyExistsBinding() {

    // Each call builds a new binding that depends on proxyProperty, so it recomputes isProxyExists
    // whenever the proxy is set or cleared.
    return Bindings.createBooleanBinding(this::isProxyExists, new Observable[] {this.proxyProperty});
  }

  public Optional<Proxy> getProxy() {

    return Optional.ofNullable(this.proxyProperty.get());
  }

  public ObjectProperty<Proxy> proxyProperty() {

    return this.proxyProperty;
  }

  public void setRememberProxyPassword(final boolean isRememberProxyPassword) {

    setRememberProxyPassword(isRememberProxyPassword, true);
  }

  public void setRememberProxyPassword(final boolean isRememberProxyPassword, final boolean isUpdateTimestamp) {

    if (isRememberProxyPassword() == isRememberProxyPassword) {
      return;
    }

    this.isRememberProxyPasswordProperty.set(isRememberProxyPassword);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public boolean isRememberProxyPassword() {

    return this.isRememberProxyPasswordProperty.get();
  }

  public BooleanProperty isRememberProxyPasswordProperty() {

    return this.isRememberProxyPasswordProperty;
  }

  public void clearLastOpenedDirectory() {

    clearLastOpenedDirectory(true);
  }

  public void clearLastOpenedDirectory(final boolean isUpdateTimestamp) {

    if (Objects.isNull(this.lastOpenedDirectoryProperty.get())) {
      return;
    }
    this.lastOpenedDirectoryProperty.setValue(null);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public void setLastOpenedDirectory(final Path path) {

    setLastOpenedDirectory(path, true);
  }

  public void setLastOpenedDirectory(final Path path, final boolean isUpdateTimestamp) {

    // A null path with no current directory skips this early return and throws at requireNonNull;
    // a null path with a directory present throws the same way.
    if (getLastOpenedDirectory().isPresent() && Objects.equals(getLastOpenedDirectory().get(), path)) {
      return;
    }
    this.lastOpenedDirectoryProperty.set(Objects.requireNonNull(path));

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public Optional<Path> getLastOpenedDirectory() {

    return Optional.ofNullable(this.lastOpenedDirectoryProperty.get());
  }

  public ObjectProperty<Path> lastOpenedDirectoryProperty() {

    return this.lastOpenedDirectoryProperty;
  }

  public void clearLastOpenedIodds() {

    clearLastOpenedIodds(true);
  }

  public void clearLastOpenedIodds(final boolean isUpdateTimestamp) {

    if (this.lastOpenedIoddsProperty.isEmpty()) {
      return;
    }
    this.lastOpenedIoddsProperty.clear();

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public Settings addLastOpenedIodd(final Path path) {

    return addLastOpenedIodd(path, true);
  }

  public Settings addLastOpenedIodd(final Path path, final boolean isUpdateTimestamp) {

    // The contains check keeps duplicates out and avoids a timestamp bump; the method returns
    // this, so calls can be chained.
    if (this.lastOpenedIoddsProperty.contains(path)) {
      return this;
    }
    this.lastOpenedIoddsProperty.add(path);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
    return this;
  }

  public Settings removeLastOpenedIodd(final Path path) {

    return removeLastOpenedIodd(path, true);
  }

  public Settings removeLastOpenedIodd(final Path path, final boolean isUpdateTimestamp) {

    // Removing a path that is absent returns without changing anything, including the timestamp.
    if (!this.lastOpenedIoddsProperty.contains(path)) {
      return this;
    }
    this.lastOpenedIoddsProperty.remove(path);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
    return this;
  }

  public Path[] getLastOpenedIodds() {

    // Returns a fresh array snapshot; changing it does not affect the stored set.
    return this.lastOpenedIoddsProperty.toArray(new Path[] {});
  }

  public SetProperty<Path> lastOpenedIoddsProperty() {

    return this.lastOpenedIoddsProperty;
  }

  public void clearIoddDirectories() {

    clearIoddDirectories(true);
  }

  /**
   * Clearing an empty set returns early, so the timestamp only moves when at least one directory
   * is actually removed.
   */
  public void clearIoddDirectories(final boolean isUpdateTimestamp) {

    if (this.ioddDirectoriesProperty.isEmpty()) {
      return;
    }
    this.ioddDirectoriesProperty.clear();

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public Settings addIoddDirectory(final Path path) {

    return addIoddDirectory(path, true);
  }

  public Settings addIoddDirectory(final Path path, final boolean isUpdateTimestamp) {

    if (this.ioddDirectoriesProperty.contains(path)) {
      return this;
    }
    this.ioddDirectoriesProperty.add(path);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
    return this;
  }

  public Settings removeIoddDirectory(final Path path) {

    return removeIoddDirectory(path, true);
  }

  public Settings removeIoddDirectory(final Path path, final boolean isUpdateTimestamp) {

    if (!this.ioddDirectoriesProperty.contains(path)) {
      return this;
    }
    this.ioddDirectoriesProperty.remove(path);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
    return this;
  }

  public Path[] getIoddDirectories() {

    return this.ioddDirectoriesProperty.toArray(new Path[] {});
  }

  public SetProperty<Path> ioddDirectoriesProperty() {

    return this.ioddDirectoriesProperty;
  }

  public void clearSelectedUserRoles() {

    clearSelectedUserRoles(true);
  }

  public void clearSelectedUserRoles(final boolean isUpdateTimestamp) {

    if (this.selectedUserRolesProperty.isEmpty()) {
      return;
    }
    this.selectedUserRolesProperty.clear();

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  public Settings addSelectedUserRoles(final UserRole role) {

    return addSelectedUserRoles(role, true);
  }

  public Settings addSelectedUserRoles(final UserRole role, final boolean isUpdateTimestamp) {

    // Same chainable add pattern as the path sets, applied to roles.
    if (this.selectedUserRolesProperty.contains(role)) {
      return this;
    }
    this.selectedUserRolesProperty.add(role);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
    return this;
  }

  public Settings removeSelectedUserRoles(final UserRole role) {

    return removeSelectedUserRoles(role, true);
  }

  public Settings removeSelectedUserRoles(final UserRole role, final boolean isUpdateTimestamp) {

    if (!this.selectedUserRolesProperty.contains(role)) {
      return this;
    }
    this.selectedUserRolesProperty.remove(role);

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
    return this;
  }

  public void setSelectedUserRole(final UserRole role, final boolean isSelected) {

    setSelectedUserRole(role, isSelected, true);
  }

  public void setSelectedUserRole(final UserRole role, final boolean isSelected, final boolean isUpdateTimestamp) {

    // The two guards cover the no-change cases: selecting a role that is already selected, or
    // deselecting one that is absent; only a real transition reaches the add or remove and the
    // timestamp bump.
    if (isSelected && this.selectedUserRolesProperty.contains(role)) {
      return;
    }
    if (!isSelected && !this.selectedUserRolesProperty.contains(role)) {
      return;
    }

    if (isSelected) {
      this.selectedUserRolesProperty.add(role);
    } else {
      this.selectedUserRolesProperty.remove(role);
    }

    if (isUpdateTimestamp) {
      updateTimestamp();
    }
  }

  /**
   * Reads the live set, so the answer reflects changes made through selectedUserRolesProperty as
   * well.
   */
  public boolean isUserRoleSelected(final UserRole role) {

    return this.selectedUserRolesProperty.contains(role);
  }

  public UserRole[] getSelectedUserRoles() {

    return this.selectedUserRolesProperty.toArray(new UserRole[] {});
  }

  public SetProperty<UserRole> selectedUserRolesProperty() {

    return this.selectedUserRolesProperty;
  }

  @Override
  public int hashCode() {

    // Built from getClass plus most state; sets contribute via the hash of their array snapshots,
    // and isUseIoddFinder is not included, which still keeps equal objects with equal hashes
    // because equals checks strictly more.
    return Objects.hash(getClass(),
                        getTimestamp(), getLocale(), isCheckUpdates(), getProxy(),
                        isRememberProxyPassword(), getLastOpenedDirectory(),
                        Arrays.hashCode(getLastOpenedIodds()), Arrays.hashCode(getIoddDirectories()), Arrays.hashCode(getSelectedUserRoles()));
  }

  @Override
  public boolean equals(final Object object) {

    if (Objects.isNull(object)) {
      return false;
    }
    // Exact class comparison rather than instanceof, so a subclass instance never equals a plain
    // Settings.
    if (!Objects.equals(getClass(), object.getClass())) {
      return false;
    }
    final Settings settings = (Settings) object;
    // Set contents are compared as arrays, so the result depends on both sets yielding their
    // elements in the same iteration order.
    return Objects.equals(getTimestamp(), settings.getTimestamp())
            && Objects.equals(getLocale(), settings.getLocale())
            && isUseIoddFinder() == settings.isUseIoddFinder()
            && isCheckUpdates() == settings.isCheckUpdates()
            && Objects.equals(getProxy(), settings.getProxy())
            && isRememberProxyPassword() == settings.isRememberProxyPassword()
            && Objects.equals(getLastOpenedDirectory(), settings.getLastOpenedDirectory())
            && Arrays.equals(getLastOpenedIodds(), settings.getLastOpenedIodds())
            && Arrays.equals(getIoddDirectories(), settings.getIoddDirectories())
            && Arrays.equals(getSelectedUserRoles(), settings.getSelectedUserRoles());
  }

  @Override
  public String toString() {

    // The prefix shows the simple class name, the identity hash and the value hash; the proxy part
    // uses Proxy.toString, which masks the password.
    return String.format("%s!%h@%h{timestamp=%s, locale=%s,isUseIoddFinder=%b,isCheckUpdates=%b,proxy=%s,isRememberProxyPassword=%b"
                          + "lastOpenedDirectory=%s,lastOpenedIodds=%s,ioddDirectories=%s,selectedUserRolesProperty=%s}",
                          getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
                          getTimestamp(), getLocale(), isUseIoddFinder(), isCheckUpdates(), getProxy(),
                          isRememberProxyPassword(), getLastOpenedDirectory(), this.lastOpenedIoddsProperty.get(), this.ioddDirectoriesProperty.get(),
                          this.selectedUserRolesProperty.get());
  }

  /**
   * Immutable proxy description; the with-methods return new instances instead of modifying this
   * one.
   */
  public static class Proxy {

    private final String host;
    /**
     * Kept as a string, so no numeric range is checked here.
     */
    private final String port;
    private final String username;
    private final String password;

    public Proxy(final String host, final String port) {

      this(host, port, null, null);
    }

    /**
     * Host and port are mandatory; username and password may be null, and both must be present for
     * password authentication to be offered.
     */
    public Proxy(final String host, final String port, final String username, final String password) {

      this.host = Objects.requireNonNull(host);
      this.port = Objects.requireNonNull(port);
      this.username = username;
      this.password = password;
    }

    public String getHost() {

      return this.host;
    }

    public String getPort() {

      return this.port;
    }

    public boolean isPasswordAuthentication() {

      // Example: a username with a null password yields false, so getPasswordAuthentication
      // returns empty.
      return Objects.nonNull(this.username) && Objects.nonNull(this.password);
    }

    /**
     * Returns a new Authenticator for each call, or empty when either credential is missing.
     */
    public Optional<Authenticator> getPasswordAuthentication() {

      if (!isPasswordAuthentication()) {
        return Optional.empty();
      }
      return Optional.of(new Authenticator() {

        @Override
        public PasswordAuthentication getPasswordAuthentication() {

          // The override does not inspect the requesting host or scheme, so it hands out the same
          // credentials for every request; toCharArray gives a new char array each time.
          return new PasswordAuthentication(Proxy.this.username, Proxy.this.password.toCharArray());
        }
      });
    }

    public Optional<String> getUsername() {

      return Optional.ofNullable(this.username);
    }

    public Optional<String> getPassword() {

      return Optional.ofNullable(this.password);
    }

    /**
     * Passing null for either argument produces a proxy without password authentication.
     */
    public Proxy withCredential(final String username, final String password) {

      return new Proxy(this.host, this.port, username, password);
    }

    /**
     * Keeps host and port and drops both credentials.
     */
    public Proxy withoutCredential() {

      return new Proxy(this.host, this.port);
    }

    @Override
    public int hashCode() {

      // Includes getClass and the password, matching the fields that equals compares.
      return Objects.hash(getClass(), this.host, this.port, this.username, this.password);
    }

    @Override
    public boolean equals(final Object object) {

      if (Objects.isNull(object)) {
        return false;
      }
      // As in Settings.equals, the classes must match exactly.
      if (!Objects.equals(getClass(), object.getClass())) {
        return false;
      }
      final Proxy proxy = (Proxy) object;
      return Objects.equals(this.host, proxy.host)
              && Objects.equals(this.port, proxy.port)
              && Objects.equals(this.username, proxy.username)
              && Objects.equals(this.password, proxy.password);
    }

    @Override
    public String toString() {

      // The password is printed as a fixed mask, or as null when absent, so it never appears in
      // logs produced by this method; the username is printed as is.
      return String.format("%s!%h@%h{host=%s,port=%s,username=%s,password=%s}",
                           getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
                           this.host, this.port, this.username, Objects.isNull(this.password) ? null : "****");
    }

  }

  /**
   * Implementers supply only getSettings, and every default method delegates to it. The interface
   * offers readers, properties and bindings but no setters, so changes still go through Settings
   * itself or through the returned properties.
   */
  public static interface Mixin {

    /**
     * Called again on every default method, so all delegating methods see the instance returned at
     * the time of the call.
     */
    Settings getSettings();

    default public Instant getSettingsTimestamp() {

      return getSettings().getTimestamp();
    }

    default public ObjectProperty<Instant> settingsTimestampProperty() {

      return getSettings().timestampProperty();
    }

    default public Locale getSettingsLocale() {

      return getSettings().getLocale();
    }

    default public ObjectProperty<Locale> settingsLocaleProperty() {

      return getSettings().localeProperty();
    }

    default public boolean isSettingsUseIoddFinder() {

      return getSettings().isUseIoddFinder();
    }

    default public BooleanProperty isSettingsUseIoddFinderProperty() {

      return getSettings().isUseIoddFinderProperty();
    }

    default public boolean isSettingsCheckUpdates() {

      return getSettings().isCheckUpdates();
    }

    default public BooleanProperty isSettingsCheckUpdatesProperty() {

      return getSettings().isCheckUpdatesProperty();
    }

    default public boolean isSettingsProxyExists() {

      return getSettings().isProxyExists();
    }

    /**
     * Returns a new binding on each call, just like the underlying Settings method.
     */
    default public BooleanBinding isSettingsProxyExistsBinding() {

      return getSettings().isProxyExistsBinding();
    }

    default public Optional<Proxy> getSettingsProxy() {

      return getSettings().getProxy();
    }

    default public ObjectProperty<Proxy> settingsProxyProperty() {

      return getSettings().proxyProperty();
    }

    default public boolean isSettingsRememberProxyPassword() {

      return getSettings().isRememberProxyPassword();
    }

    default public BooleanProperty isSettingsRememberProxyPasswordProperty() {

      return getSettings().isRememberProxyPasswordProperty();
    }

    default public Optional<Path> getSettingsLastOpenedDirectory() {

      return getSettings().getLastOpenedDirectory();
    }

    default public ObjectProperty<Path> settingsLastOpenedDirectoryProperty() {

      return getSettings().lastOpenedDirectoryProperty();
    }

    default public Path[] getSettingsLastOpenedIodds() {

      // Returns the snapshot array from Settings, not the live set.
      return getSettings().getLastOpenedIodds();
    }

    default public SetProperty<Path> settingsLastOpenedIoddsProperty() {

      return getSettings().lastOpenedIoddsProperty();
    }

    default public Path[] getSettingsIoddDirectories() {

      return getSettings().getIoddDirectories();
    }

    default public SetProperty<Path> settingsIoddDirectoriesProperty() {

      return getSettings().ioddDirectoriesProperty();
    }

    default public boolean isSettingsUserRoleSelected(final UserRole role) {

      return getSettings().isUserRoleSelected(role);
    }

    default public UserRole[] getSettingsSelectedUserRoles() {

      return getSettings().getSelectedUserRoles();
    }

    /**
     * The returned set property is the live one, so listeners attached here observe later role
     * changes.
     */
    default public SetProperty<UserRole> settingsSelectedUserRolesProperty() {

      return getSettings().selectedUserRolesProperty();
    }

  }

}
