/*
 * Builds number formatters that turn a BigDecimal into text and back, each made by chaining the
 * concrete boolean, binary, hexadecimal or decimal formatters. Every factory puts the formatter it
 * is named for first and nests the others behind it with Converter.chain. from then wraps the
 * resulting Converter so that it has the NumericFormatter type.
 */
package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.Converter;
import de.dordarix.appl.domain.converter.ConverterException;

import java.math.BigDecimal;

public interface NumericFormatter extends Formatter<BigDecimal> {

    /**
     * Interface fields are implicitly public, static and final, so this is a shared constant.
     */
    public BigDecimal DEFAULT_EMPTY_VALUE = BigDecimal.ZERO;

    /**
     * The boolean formatter is chained only with the decimal one, not with the binary or
     * hexadecimal ones.
     */
    public static NumericFormatter getBooleanFormatter() {
        return from(
            Converter.chain(
                new BooleanNumericFormatter(),
                new DecimalNumericFormatter()
            )
        );
    }

    public static NumericFormatter getBinaryFormatter() {
        return from(
            Converter.chain(
                new BinaryNumericFormatter(),
                Converter.chain(
                    new HexadecimalNumericFormatter(),
                    new DecimalNumericFormatter()
                )
            )
        );
    }

    public static NumericFormatter getHexadecimalFormatter() {
        return from(
            Converter.chain(
                new HexadecimalNumericFormatter(),
                Converter.chain(
                    new BinaryNumericFormatter(),
                    new DecimalNumericFormatter()
                )
            )
        );
    }

    public static NumericFormatter getDecimalFormatter() {
        return from(
            Converter.chain(
                new DecimalNumericFormatter(),
                Converter.chain(
                    new BinaryNumericFormatter(),
                    new HexadecimalNumericFormatter()
                )
            )
        );
    }

    /**
     * Builds the same chain as getDecimalFormatter(), except that the decimal member receives the
     * given precision; the binary and hexadecimal members stay unchanged.
     */
    public static NumericFormatter getDecimalFormatter(final int precision) {
        return from(
            Converter.chain(
                new DecimalNumericFormatter(precision),
                Converter.chain(
                    new BinaryNumericFormatter(),
                    new HexadecimalNumericFormatter()
                )
            )
        );
    }

    /**
     * Package-private adapter: convert, reconvert and toString all forward to the given converter
     * without adding behaviour, so the chain alone decides both results and exceptions.
     */
    static NumericFormatter from(final Converter<BigDecimal, String> converter) {
        return new NumericFormatter() {

            @Override
            public String convert(final BigDecimal value) throws ConverterException {
                return converter.convert(value);
            }

            @Override
            public BigDecimal reconvert(final String string) throws ConverterException {
                return converter.reconvert(string);
            }

            @Override
            public String toString() {
                return converter.toString();
            }

        };
    }

}
