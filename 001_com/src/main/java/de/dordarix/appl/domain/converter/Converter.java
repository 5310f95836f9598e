package de.dordarix.appl.domain.converter;

/**
 * Implementations are expected to make reconvert undo convert; invert, compose and chain rely on
 * that pairing and check nothing themselves.
 */
public interface Converter<S, D> {
   // Convert a source value into a destination value
   D convert(S source) throws ConverterException;
   // Inverse conversion
   S reconvert(D destination) throws ConverterException;

   // Returns a converter which implements the inverse functions of this converter
   static <S, D> Converter<D, S> invert(Converter<S, D> converter) {
      // Only swaps the two directions; exceptions from the wrapped converter pass through
      // unchanged.
      return new Converter<D, S>() {
         @Override public S convert(D value) throws ConverterException {
            return converter.reconvert(value);
         }

         @Override public D reconvert(S value) throws ConverterException {
            return converter.convert(value);
         }

         @Override public String toString() {
            return String.format("invert{%s}", converter);
         }
      };
   }

   // Returns a converter which is the result of composing two converters
   static <S, T, D> Converter<S, D> compose(Converter<S, T> converter1, Converter<T, D> converter2) {
      return new Converter<S, D>() {
         @Override public D convert(S value) throws ConverterException {
            return converter2.convert(converter1.convert(value));
         }

         @Override public S reconvert(D value) throws ConverterException {
            // Reconversion runs the two converters in reverse order, so compose(a, b) is undone by
            // b's reconvert first and then a's.
            return converter1.reconvert(converter2.reconvert(value));
         }

         @Override public String toString() {
            return String.format("compose{%s,%s}", converter1, converter2);
         }
      };
   }

   // Returns a converter which tries the first converter and falls back to the second one on failure
   static <S, D> Converter<S, D> chain(Converter<S, D> converter1, final Converter<S, D> converter2) {
      return new Converter<S, D>() {
         @Override public D convert(S value) throws ConverterException {
            // The first failure is discarded; if the second converter fails too, only its
            // exception reaches the caller. Runtime exceptions are not caught and skip the
            // fallback.
            try {
               return converter1.convert(value);
            } catch (ConverterException e) {
               return converter2.convert(value);
            }
         }

         @Override public S reconvert(D value) throws ConverterException {
            try {
               return converter1.reconvert(value);
            } catch (ConverterException e) {
               return converter2.reconvert(value);
            }
         }

         @Override public String toString() {
            return String.format("chain{%s,%s}", converter1, converter2);
         }
      };
   }

   // Returns a converter which returns its input unchanged
   static <T> Converter<T, T> identity() {
      // No toString override, so this converter shows as the default Object text inside the
      // descriptions of invert, compose and chain.
      return new Converter<T, T>() {
         @Override public T convert(T source) {
            return source;
         }

         @Override public T reconvert(T destination) {
            return destination;
         }
      };
   }

}
