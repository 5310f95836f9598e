/*
 * Checked exception raised by Converter implementations, with equality by value: two instances are
 * equal when they have the same runtime class, message and cause, and hashCode hashes those same
 * three values.
 */
package de.dordarix.appl.domain.converter;

import java.util.Objects;

/**
 * Exception thrown by {@link Converter} instances.
 */
public class ConverterException extends Exception {
   public ConverterException(String message) {
      super(message);
   }

   public ConverterException(String message, Throwable cause) {
      super(message, cause);
   }

   @Override public int hashCode() {
      return Objects.hash(getClass(), getMessage(), getCause());
   }

   @Override public boolean equals(Object obj) {
      if (Objects.isNull(obj)) {
         return false;
      }
      if (!Objects.equals(getClass(), obj.getClass())) {
         return false;
      }
      var that = (ConverterException) obj;
      return Objects.equals(getMessage(), that.getMessage())
            && Objects.equals(getCause(), that.getCause());
   }

   @Override public String toString() {
      // Shows both the identity hash and the value hash, so equal but distinct exceptions can
      // still be told apart in logs.
      return String.format("%s!%h@%h{message=%s,cause=%s}",
            getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
            getMessage(), getCause());
   }
}
