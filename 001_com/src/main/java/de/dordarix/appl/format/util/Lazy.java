package de.dordarix.appl.format.util;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Computes a value once, on its first request.
 *
 * @param <T> the type of the value
 */
public final class Lazy<T> implements Supplier<T> {

    private Supplier<T> supplier;
    private T value;

    private Lazy(Supplier<T> supplier) {
        this.supplier = Objects.requireNonNull(supplier);
    }

    /**
     * Creates a lazy value.
     *
     * @param supplier computes the value on the first {@link #get()}
     * @param <T> the type of the value
     * @return the lazy value
     */
    public static <T> Lazy<T> create(Supplier<T> supplier) {
        return new Lazy<>(supplier);
    }

    @Override
    public synchronized T get() {
        if (Objects.nonNull(supplier)) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}
