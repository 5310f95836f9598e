/*
 * An EXCEPTION_ALERT payload that wraps a throwable. Its message is the throwable's own message,
 * and its localized form joins the localized messages of the whole cause chain.
 */
package de.dordarix.appl.alert;

import de.dordarix.appl.util.ExI18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javafx.util.Duration;

public class ExceptionAlert extends AlertPayload {

  private final Throwable throwable;

  public ExceptionAlert(Object key, Throwable throwable) {
    this(key, DEFAULT_PAUSE, false, throwable);
  }

  public ExceptionAlert(Object key, Duration pause, Throwable throwable) {
    this(key, pause, false, throwable);
  }

  public ExceptionAlert(Object key, boolean isHideRemoveButton, Throwable throwable) {
    this(key, DEFAULT_PAUSE, isHideRemoveButton, throwable);
  }

  public ExceptionAlert(Object key, Duration pause, boolean isHideRemoveButton, Throwable throwable) {
    super(key, pause, isHideRemoveButton);
    this.throwable = Objects.requireNonNull(throwable);
  }

  public Throwable getException() {
    return throwable;
  }

  @Override
  public Type getType() {
    return Type.EXCEPTION_ALERT;
  }

  @Override
  public String getMessage() {
    return throwable.getMessage();
  }

  /**
   * Returns a fixed bundle entry when the top message is not localized, even if some cause's
   * message is. Otherwise each cause with a localized message adds one line: one leading and one
   * trailing newline are removed, and inner newlines become the U+21B5 symbol so each message
   * stays on a single line. Every line after the first gets the "^-- " marker, and from the third
   * line on it is indented by 3*(i-1) spaces, so messages A, B, C give "A", "^-- B", "   ^-- C".
   */
  @Override
  public String getLocalizedMessage(ResourceBundle bundle) {
    if (!ExI18n.isLocalized(getMessage())) {
      return ExI18n.localize("i18n|gui.unknown.consistency", bundle);
    }
    List<String> messages = new ArrayList<>();
    for (Throwable t = throwable; Objects.nonNull(t); t = t.getCause()) {
      if (ExI18n.isLocalized(t.getMessage())) {
        String localizedMessage = ExI18n.localize(
            t.getMessage()
                .replaceAll("^\\n|\\n$", "")
                .replace('\n', '\u21b5'),
            bundle);
        messages.add(localizedMessage);
      }
    }
    return String.join("\n", IntStream
      .range(0, messages.size())
      .mapToObj(i -> String.format("%s%s%s",
          i > 1 ? Stream
              .generate(() -> " ")
              .limit(3 * (i - 1))
              .collect(Collectors.joining()) : "",
          i > 0 ? "^-- " : "",
          messages.get(i)))
      .toArray(CharSequence[]::new));
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), throwable);
  }

  @Override
  public boolean equals(Object obj) {
    // Throwable keeps Object's identity equality, so two alerts are equal only when they wrap the
    // same throwable instance.
    if (!super.equals(obj)) {
      return false;
    }
    ExceptionAlert that = (ExceptionAlert) obj;
    return Objects.equals(throwable, that.throwable);
  }

  @Override
  public String toString() {
    return String.format("%s!%h@%h{key=%s,throwable=%s}",
        getClass().getSimpleName(),
        System.identityHashCode(this),
        hashCode(),
        getKey(),
        throwable);
  }

}
