package de.dordarix.appl.domain.converter;

import java.math.BigDecimal;

/**
 * Interface of a {@link Converter} implementation, converting numeric values into
 * real numeric values.
 * <p>If the source value is a non-value, it is not converted but only scaled by the sign of
 * the gradient. If a converted value is a non-value, the maximum value with the sign of the
 * converted value is returned instead.</p>
 */
public interface NumericConverter extends Converter<BigDecimal, BigDecimal> {
   /**
    * Creates a <i>numeric converter</i> implementation which returns its input unchanged
    *
    * @return the created instance
    */
   static NumericConverter identity() {
      // Each call makes a new instance, but all instances are equal to each other.
      return new IdentityNumericConverter();
   }

   /**
    * Creates a <i>linear numeric converter</i> implementation
    *
    * @param gradient gradient of the linear function
    * @return the created instance
    * @throws IllegalArgumentException if {@code gradient} is zero or a not a number
    */
   static NumericConverter linear(double gradient) {
      // BigDecimal.valueOf rejects NaN and infinite doubles with NumberFormatException, a subclass
      // of IllegalArgumentException, before the constructor's own checks run. The offset is zero
      // here.
      return new LinearNumericConverter(gradient);
   }

   /**
    * Creates a <i>linear numeric converter</i> implementation
    *
    * @param gradient gradient of the linear function
    * @param offset offset of the linear function
    * @return the created instance
    * @throws IllegalArgumentException if {@code gradient} is zero or a non a number or
    *                                  {@code if offset} is a non a number
    */
   static NumericConverter linear(double gradient, double offset) {
      return new LinearNumericConverter(gradient, offset);
   }

   /**
    * Creates a <i>linear numeric converter</i> implementation
    *
    * @param gradient gradient of the linear function
    * @return the created instance
    * @throws NullPointerException     if {@code gradient} is {@code null}
    * @throws IllegalArgumentException if {@code gradient} is zero or a not a number
    */
   static NumericConverter linear(BigDecimal gradient) {
      // BigDecimal is immutable, so the given value is held as it is; the offset is zero in this
      // overload.
      return new LinearNumericConverter(gradient);
   }

   /**
    * Creates a <i>linear numeric converter</i> implementation
    *
    * @param gradient gradient of the linear function
    * @param offset offset of the linear function
    * @return the created instance
    * @throws NullPointerException     if {@code gradient} or {@code offset} is {@code null}
    * @throws IllegalArgumentException if {@code gradient} is zero or a non a number
    *                                  {@code offset} is a non a number
    */
   static NumericConverter linear(BigDecimal gradient, BigDecimal offset) {
      // All argument checks happen in the LinearNumericConverter constructor, so every factory
      // overload rejects the same inputs.
      return new LinearNumericConverter(gradient, offset);

   }
}
