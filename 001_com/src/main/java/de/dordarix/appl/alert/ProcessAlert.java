/*
 * A PROCESS_ALERT payload that carries a message and a required cancel action; removing the alert
 * runs that action.
 */
package de.dordarix.appl.alert;

import java.util.Objects;

import javafx.util.Duration;

public class ProcessAlert extends AlertPayload {

  private final String message;

  private final Runnable cancel;

  /**
   * Unlike the other alerts, the constructors that take no pause default to Duration.ZERO rather
   * than DEFAULT_PAUSE.
   */
  public ProcessAlert(Object key, String message, Runnable cancel) {
    this(key, Duration.ZERO, false, message, cancel);
  }

  public ProcessAlert(Object key, Duration pause, String message, Runnable cancel) {
    this(key, pause, false, message, cancel);
  }

  public ProcessAlert(Object key, boolean isHideRemoveButton, String message, Runnable cancel) {
    this(key, Duration.ZERO, isHideRemoveButton, message, cancel);
  }

  public ProcessAlert(Object key, Duration pause, boolean isHideRemoveButton, String message, Runnable cancel) {
    super(key, pause, isHideRemoveButton);
    this.message = Objects.requireNonNull(message);
    this.cancel = Objects.requireNonNull(cancel);
  }

  public Runnable getCancel() {
    return cancel;
  }

  @Override
  public Type getType() {
    return Type.PROCESS_ALERT;
  }

  @Override
  public String getMessage() {
    return message;
  }

  /**
   * Replaces the base removal hook so that cancel runs instead; a Runnable passed to setOnRemove
   * is never called for this type.
   */
  @Override
  public void onRemove() {
    cancel.run();
  }

  /**
   * cancel is left out of hashing and equality, so two process alerts with the same key and
   * message are equal even when their cancel actions differ.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), message);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    ProcessAlert that = (ProcessAlert) obj;
    return Objects.equals(message, that.message);
  }

  @Override
  public String toString() {
    return String.format("%s!%h@%h{key=%s,message=%s}",
        getClass().getSimpleName(),
        System.identityHashCode(this),
        hashCode(),
        getKey(),
        message);
  }

}
