/*
 * Picks, for a given path, the first of a fixed set of loaders that accepts it. The loaders are
 * kept in a read-only view taken at construction.
 */
package de.dordarix.appl.format;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

/**
 * @param <T> Entity type to be loaded
 */
public class EntityLoaderRepository<T> {

    private final Collection<EntityLoader<T>> loaders;

    public EntityLoaderRepository(Collection<EntityLoader<T>> loaders) {
        this.loaders = Collections.unmodifiableCollection(loaders);
    }

    public boolean isSuitable(Path fileOrZipName) {
        return findLoader(fileOrZipName).isPresent();
    }

    public Optional<EntityLoader<T>> findLoader(Path fileOrZipName) {
        // The order of the given collection decides which loader wins when several accept the same
        // path.
        return loaders.stream().filter(loader -> loader.isSuitable(fileOrZipName)).findFirst();
    }

}
