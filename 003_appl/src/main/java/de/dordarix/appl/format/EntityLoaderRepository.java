/*
 * Picks a loader for a file from a fixed collection: findLoader returns the first loader, in
 * iteration order, whose isSuitable accepts the path, or empty when none does.
 */
package de.dordarix.appl.format;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class EntityLoaderRepository<T> {

    private final Collection<EntityLoader<T>> loaders;

    public EntityLoaderRepository(Collection<EntityLoader<T>> loaders) {
        this.loaders = Collections.unmodifiableCollection(loaders);
    }

    public Optional<EntityLoader<T>> findLoader(Path file) {
        return loaders.stream().filter(loader -> loader.isSuitable(file)).findFirst();
    }
}
