/*
 * An ERROR_ALERT payload with a fixed, non-null message; the shorter constructors fill in
 * DEFAULT_PAUSE and a visible remove button.
 */
package de.dordarix.appl.alert;

import java.util.Objects;

import javafx.util.Duration;

public class ErrorAlert extends AlertPayload {

  private final String message;

  public ErrorAlert(Object key, String message) {
    this(key, DEFAULT_PAUSE, false, message);
  }

  public ErrorAlert(Object key, Duration pause, String message) {
    this(key, pause, false, message);
  }

  public ErrorAlert(Object key, boolean isHideRemoveButton, String message) {
    this(key, DEFAULT_PAUSE, isHideRemoveButton, message);
  }

  public ErrorAlert(Object key, Duration pause, boolean isHideRemoveButton, String message) {
    super(key, pause, isHideRemoveButton);
    this.message = Objects.requireNonNull(message);
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public Type getType() {
    return Type.ERROR_ALERT;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), message);
  }

  @Override
  public boolean equals(Object obj) {
    // The cast below cannot fail, because super.equals already required the same runtime class;
    // two error alerts are equal when their key and message match.
    if (!super.equals(obj)) {
      return false;
    }
    ErrorAlert that = (ErrorAlert) obj;
    return Objects.equals(message, that.message);
  }

  @Override
  public String toString() {
    // Prints the identity hash and the value hash in hex, so two equal alerts share the part after
    // @ but differ in the part after !.
    return String.format("%s!%h@%h{key=%s,message=%s}",
        getClass().getSimpleName(),
        System.identityHashCode(this),
        hashCode(),
        getKey(),
        message);
  }
}
