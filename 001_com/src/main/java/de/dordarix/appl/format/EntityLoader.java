package de.dordarix.appl.format;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * @param <T> Entity type to be loaded
 */
public interface EntityLoader<T> {

    boolean isSuitable(Path fileOrZipName);

    /**
     * The returned supplier builds the entity on demand; warnings are reported through the
     * consumer.
     */
    Supplier<T> getEntitySupplier(Path fileOrZipName, boolean validate, Consumer<String> warning);

}
