/*
 * Linear NumericConverter that computes gradient * source + offset and inverts it by subtracting
 * and dividing. The constructors check parameters before storing them. Both directions scale
 * non-value input by the gradient's sign and clamp out-of-range results to the datatype maximum.
 */
package de.dordarix.appl.domain.converter;

import de.dordarix.appl.domain.datatype.FloatDatatype;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Objects;

/**
 * Implementation of a linear {@link NumericConverter} as polynomial of degree 1 of the form:
 * <pre>destination = gradient * source + offset</pre>
 */
public class LinearNumericConverter implements NumericConverter {
   /**
    * Linear factor of the converter, mustn't be equal to zero
    */
   private final BigDecimal gradient;
   /**
    * Translation of the converter to axis of ordinate
    */
   private final BigDecimal offset;

   /**
    * BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1; NaN or infinite
    * doubles fail there with NumberFormatException.
    */
   public LinearNumericConverter(double gradient) {
      this(BigDecimal.valueOf(gradient), BigDecimal.ZERO);
   }

   public LinearNumericConverter(double gradient, double offset) {
      this(BigDecimal.valueOf(gradient), BigDecimal.valueOf(offset));
   }

   public LinearNumericConverter(BigDecimal gradient) {
      this(gradient, BigDecimal.ZERO);
   }

   public LinearNumericConverter(BigDecimal gradient, BigDecimal offset) {
      // Zero is rejected because reconvert divides by the gradient; a null gradient already fails
      // here at signum().
      if (gradient.signum() == 0 || FloatDatatype.nonValue(gradient)) {
         throw new IllegalArgumentException("i18n|domain.numeric.gradient|" + gradient);
      }
      if (FloatDatatype.nonValue(offset)) {
         throw new IllegalArgumentException("i18n|domain.numeric.offset|" + offset);
      }
      this.gradient = Objects.requireNonNull(gradient);
      this.offset = Objects.requireNonNull(offset);
   }

   @Override public BigDecimal convert(BigDecimal source) {
      if (FloatDatatype.nonValue(source)) {
         // Non-value input skips the offset, e.g. gradient -2 turns a non-value v into -v.
         return source.multiply(BigDecimal.valueOf(gradient.signum()));
      }
      var destination = source.multiply(gradient).add(offset);
      if (FloatDatatype.nonValue(destination)) {
         return FloatDatatype.MAX_VALUE.multiply(BigDecimal.valueOf(destination.signum()));
      }
      return destination;
   }

   @Override public BigDecimal reconvert(BigDecimal destination) {
      if (FloatDatatype.nonValue(destination)) {
         return destination.multiply(BigDecimal.valueOf(gradient.signum()));
      }
      // DECIMAL64 rounds to 16 digits: gradient 3, offset 0 and destination 1 give
      // 0.3333333333333333, which converts back to 0.9999999999999999, not 1.
      var source = destination.subtract(offset).divide(gradient, MathContext.DECIMAL64);
      if (FloatDatatype.nonValue(source)) {
         return FloatDatatype.MAX_VALUE.multiply(BigDecimal.valueOf(source.signum()));
      }
      return source;
   }

   @Override public int hashCode() {
      return Objects.hash(getClass(), gradient, offset);
   }

   @Override public boolean equals(Object obj) {
      if (Objects.isNull(obj)) {
         return false;
      }
      if (!Objects.equals(getClass(), obj.getClass())) {
         return false;
      }
      var that = (LinearNumericConverter) obj;
      // compareTo compares numerically, so 1.0 and 1.00 count as the same gradient.
      return gradient.compareTo(that.gradient) == 0
            && offset.compareTo(that.offset) == 0;
   }

   @Override public String toString() {
      return String.format("%s!%h@%h{gradient=%s,offset=%s}",
            getClass().getSimpleName(),
            System.identityHashCode(this),
            hashCode(),
            gradient,
            offset);
   }
}
