/*
 * Turns exceptions into display text for the GUI. Exceptions that are not ISDU exceptions go
 * through i18n. ISDU exceptions are resolved by the implementer's lookupIsduException into a short
 * text and an optional longer description, and the error code and one of those endings are
 * appended.
 */
package de.dordarix.appl.mixin;

import de.dordarix.comm.zalradex.IsduException;

import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.util.Pair;

/**
 * Defines operations to simplify the lookup of the ISDU exceptions.
 */
public interface IsduLookupMixin extends ExI18nMixin {
  /**
   * Appended in short form when a description exists but is not shown, hinting that more detail is
   * available.
   */
  public static final String ISDU_LOOKUP_DEFAULT_MARKER = " »";
  public static final String ISDU_LOOKUP_DEFAULT_SEPARATOR = "\n  ";

  public ResourceBundle getResources();
  public Pair<String, Optional<String>> lookupIsduException(IsduException exception);

  default String formatGenericException(Throwable throwable) {
    return formatGenericException(throwable, false);
  }

  default String describeGenericException(Throwable throwable) {
    return formatGenericException(throwable, true);
  }

  /**
   * A null throwable yields an empty string, so bindings can call this with no error present.
   */
  default String formatGenericException(Throwable throwable, boolean verbose) {
    if (Objects.isNull(throwable)) {
      return "";
    }
    else if (!(throwable instanceof IsduException)) {
      return i18n(throwable);
    }
    else {
      return formatIsduException((IsduException)throwable, verbose);
    }
  }

  default String formatIsduException(IsduException exception, boolean verbose) {
    return formatIsduException(exception, verbose, ISDU_LOOKUP_DEFAULT_MARKER, ISDU_LOOKUP_DEFAULT_SEPARATOR);
  }

  default String formatIsduException(IsduException exception, boolean verbose, String marker, String separator) {
    if (Objects.isNull(exception)) {
      return "";
    }
    Pair<String, Optional<String>> results = lookupIsduException(exception);
    // With text "Timeout", resource "Code" and error code 0x8011, this yields "Timeout (Code:
    // 8011h)".
    final String text = String.format("%s (%s: %Xh)",
        results.getKey(),
        getResources().getString("gui.isdu.code"),
        exception.getErrorCode()
    );
    if (!results.getValue().isPresent()) {
      return text;
    }
    // Verbose output puts the description after the separator on an indented new line; otherwise
    // only the marker is added.
    return verbose ? text.concat(separator).concat(results.getValue().get())
                   : text.concat(marker);
  }
}
