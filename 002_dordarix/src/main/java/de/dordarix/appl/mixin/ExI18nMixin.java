/*
 * Localizes plain keys and i18n messages against the bundle from getResources, which each default
 * method fetches again on every call.
 */
package de.dordarix.appl.mixin;

import de.dordarix.appl.util.ExI18n;

import java.util.ResourceBundle;

/**
 * Defines operations to localize texts and {@code i18n|key|arg...} messages.
 */
public interface ExI18nMixin {
  public ResourceBundle getResources();

  default String getString(String key) {
    return getResources().getString(key);
  }

  default String i18n(String message) {
    return ExI18n.localize(message, getResources());
  }

  /**
   * A throwable with no message hands null on to i18n(String).
   */
  default String i18n(Throwable throwable) {
    return i18n(throwable.getMessage());
  }
}
