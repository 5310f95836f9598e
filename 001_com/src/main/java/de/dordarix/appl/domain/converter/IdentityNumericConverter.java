/*
 * NumericConverter that returns values unchanged in both directions, so non-values are passed
 * through as given. Having no state, all instances of this exact class are equal and share one
 * hash.
 */
package de.dordarix.appl.domain.converter;

import java.math.BigDecimal;
import java.util.Objects;

public class IdentityNumericConverter implements NumericConverter {
   @Override public BigDecimal convert(BigDecimal source) {
      return source;
   }

   @Override public BigDecimal reconvert(BigDecimal destination) {
      return destination;
   }

   @Override public int hashCode() {
      return Objects.hash(getClass());
   }

   @Override public boolean equals(Object obj) {
      return !Objects.isNull(obj) && Objects.equals(getClass(), obj.getClass());
   }

   @Override public String toString() {
      return String.format("%s!%h@%h{}",
            getClass().getSimpleName(),
            System.identityHashCode(this),
            hashCode());
   }
}
