/*
 * Base type for alert payloads. Each payload carries a non-null key, a pause duration, a
 * remove-button flag and a Type that its subclass supplies, plus optional hooks for removal, user
 * data and customizing a JavaFX Pane. Equality and hashing use the runtime class, the key and the
 * type, and each subclass extends them with its own data. byKey builds a predicate that matches
 * payloads by key.
 */
package de.dordarix.appl.alert;

import de.dordarix.appl.util.ExI18n;

import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javafx.scene.layout.Pane;
import javafx.util.Duration;

public abstract class AlertPayload {

  public static final Duration DEFAULT_PAUSE = Duration.millis(300.0);

  public static Predicate<AlertPayload> byKey(Object key) {
    return payload -> Objects.equals(key, payload.getKey());
  }

  private final Object key;

  private final Duration pause;

  private final boolean isHideRemoveButton;

  /**
   * The default hooks do nothing, so onRemove and customize can be called before any setter runs.
   */
  private Runnable remove = () -> { };

  /**
   * Stays null until setUserData is called, and since that setter rejects null, a value cannot be
   * cleared once set.
   */
  private Object userData = null;

  private BiConsumer<Pane, ResourceBundle> custom = (pane, bundle) -> { };

  /**
   * The constructors are package-private, so only classes in this package can extend this type.
   */
  AlertPayload(Object key) {
    this(key, DEFAULT_PAUSE);
  }

  AlertPayload(Object key, Duration pause) {
    this(key, pause, false);
  }

  AlertPayload(Object key, Duration pause, boolean isHideRemoveButton) {
    this.key = Objects.requireNonNull(key);
    this.pause = Objects.requireNonNull(pause);
    this.isHideRemoveButton = isHideRemoveButton;
  }

  public Object getKey() {
    return key;
  }

  public Duration getPause() {
    return pause;
  }

  public abstract Type getType();

  public abstract String getMessage();

  public boolean isMessageLocalized() {
    return ExI18n.isLocalized(getMessage());
  }

  public String getLocalizedMessage(ResourceBundle bundle) {
    return ExI18n.localize(getMessage(), bundle);
  }

  public boolean isHideRemoveButton() {
    return isHideRemoveButton;
  }

  public void setOnRemove(Runnable onRemove) {
    remove = Objects.requireNonNull(onRemove);
  }

  public void onRemove() {
    remove.run();
  }

  public void setUserData(Object userData) {
    this.userData = Objects.requireNonNull(userData);
  }

  public Optional<Object> getUserData() {
    return Optional.ofNullable(userData);
  }

  public void setCustom(BiConsumer<Pane, ResourceBundle> custom) {
    this.custom = Objects.requireNonNull(custom);
  }

  public void customize(Pane alert, ResourceBundle bundle) {
    custom.accept(alert, bundle);
  }

  @Override
  public int hashCode() {
    // Hashes the runtime class, the key and the type, the same values equals compares.
    return Objects.hash(getClass(), key, getType());
  }

  @Override
  public boolean equals(Object obj) {
    if (Objects.isNull(obj)) {
      return false;
    }
    if (!Objects.equals(getClass(), obj.getClass())) {
      return false;
    }
    AlertPayload that = (AlertPayload) obj;
    return Objects.equals(key, that.key)
        && Objects.equals(getType(), that.getType());
  }

  public enum Type {

    EXCEPTION_ALERT,

    ERROR_ALERT,

    WARNING_ALERT,

    NOTIFICATION_ALERT,

    PROCESS_ALERT

  }

}
