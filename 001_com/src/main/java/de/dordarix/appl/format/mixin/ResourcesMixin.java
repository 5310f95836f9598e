/*
 * Locates classpath resources as NIO paths, including resources packed in a jar. getCombinedPath
 * looks the resource up from the implementing class and, for jar URLs, opens or reuses the jar's
 * zip file system to get a path to the entry. It also returns a string form: the entry path for
 * jars and a file URI otherwise.
 */
package de.dordarix.appl.format.mixin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Optional;

import javafx.util.Pair;

public interface ResourcesMixin {
    
    // Splits a "jar:...!/entry" URL into the jar URI and the entry path
    static Optional<Pair<URI, String>> tryJar(URL resource) {
        if (!resource.toString().contains("jar!/")) {
            return Optional.empty();
        }
        final var parts = resource.toString().split("!");
        // For jar:file:/app.jar!/Schemas/x.xsd this gives the URI jar:file:/app.jar and the entry
        // /Schemas/x.xsd.
        return Optional.of(new Pair<URI, String>(URI.create(parts[0]), parts[1]));
    }
    
    static FileSystem getJarFileSystem(URI uri) {
        try {
            // File systems are kept per jar URI; if another caller creates one between this lookup
            // and the create, createJarFileSystem falls back to this lookup again.
            return FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException fsnfe) {
            return createJarFileSystem(uri);
        }
    }

    static FileSystem createJarFileSystem(URI uri) {
        try {
            return FileSystems.newFileSystem(uri, Collections.emptyMap());
        } catch (FileSystemAlreadyExistsException fsaee) {
            return getJarFileSystem(uri);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    default Path getPath(String resourcePath) {
        return getCombinedPath(resourcePath).getKey();
    }

    default String getUrl(String resourcePath) {
        return getCombinedPath(resourcePath).getValue();
    }

    default Pair<Path, String> getCombinedPath(String resourcePath) {
        // The leading slash makes the lookup start at the classpath root rather than at the
        // class's package.
        final var resource = getClass().getResource("/"+resourcePath);
        final var pair = tryJar(resource);
        final var jarContent = pair.map(p -> getJarFileSystem(p.getKey()).getPath(p.getValue()));
        try {
            final var path = jarContent.orElse(Paths.get(resource.toURI()));
            return new Pair<Path, String>(path, (jarContent.isPresent())
                ? path.toString()
                : path.toUri().toString());
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException(use);
        }
    }
}
