/*
 * Opens zip packages as read-only file systems after bounding their compressed size, file count
 * and decompressed size, and copies single entries out under vetted plain names. open checks the
 * archive size, mounts it with the zip provider, then walks its files to count entries and
 * inflated bytes. It closes the file system when a limit is hit. All limit failures share one
 * message that carries the three limits.
 */
package de.dordarix.appl.format.util;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.regex.Pattern;

import static java.lang.Math.min;
import static java.nio.file.FileVisitResult.CONTINUE;
import static java.util.Objects.isNull;

public interface PackageFileSystem {
    /**
     * At most 256 files per package; directories are not counted.
     */
    int MAX_ENTRIES = 256;
    /**
     * Total decompressed bytes across all files, 32 MiB.
     */
    long MAX_INFLATED_SIZE = (long) (32 << 20);
    // file name without characters reserved on Windows, not ending in a dot or a space
    Pattern PLAIN_NAME = Pattern.compile("[^\\\\/:*?\"<>|\\p{Cntrl}]*[^\\\\/:*?\"<>|\\p{Cntrl}. ]");
    // reserved Windows device names, also with an extension
    Pattern DEVICE_NAME = Pattern.compile("(?i)(?:CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]) *(?:\\..*)?");

    static FileSystem open(Path path, long maxCompressedSize) throws IOException {
        // Checked before mounting, so an oversized archive is never opened.
        if (Files.size(path) > maxCompressedSize) {
            throw tooLarge(maxCompressedSize);
        }

        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(path, Map.of("accessMode", "readOnly"));
        } catch (ProviderNotFoundException e) {
            throw new IOException(String.format("i18n|format.io|%s", path), e);
        }
        try {
            checkInflatedSize(fs, maxCompressedSize);
            return fs;
        } catch (IOException e) {
            // On failure the file system is closed before rethrowing, and a close error is
            // attached as suppressed to the original exception.
            try {
                fs.close();
            } catch (IOException e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }
    }

    static String checkExtractable(Path entryName) throws IOException {
        var name = entryName.getFileName();
        // Only the last name element is checked and returned, so "/res/img.png" yields "img.png",
        // while "aux.txt", "name." and "a:b" are refused.
        if (isNull(name) || !PLAIN_NAME.matcher(name.toString()).matches() || DEVICE_NAME.matcher(name.toString()).matches()) {
            throw refused(entryName);
        }

        return name.toString();
    }

    static Path extract(Path entry, Path targetDir) throws IOException {
        // Directory parts are dropped, so entries land flat in targetDir; Files.copy without
        // options fails if the target already exists.
        return Files.copy(entry, targetDir.resolve(checkExtractable(entry)));
    }

    private static IOException refused(Path resource) {
        return new IOException(String.format("i18n|gui.iolfw.resource|%s", resource));
    }

    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    private static void checkInflatedSize(FileSystem zipFs, long maxCompressedSize) throws IOException {
        Files.walkFileTree(zipFs.getPath("/"), new SimpleFileVisitor<>() {
            // The counters live in this visitor instance, so each check starts from zero.
            private int entries;
            private long inflated;

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (++entries > MAX_ENTRIES) {
                    throw tooLarge(maxCompressedSize);
                }
                // Passing the remaining budget bounds the read, so inflated ends at most one byte
                // past the limit: with 10 bytes left, a larger file reads 11 and trips the check
                // below.
                inflated += inflate(file, MAX_INFLATED_SIZE - inflated);
                if (inflated > MAX_INFLATED_SIZE) {
                    throw tooLarge(maxCompressedSize);
                }
                return CONTINUE;
            }
        });
    }

    // reads at most one byte more than remaining, so that exceeding the limit is noticed
    private static long inflate(Path file, long remaining) throws IOException {
        var buffer = new byte[8192];
        long total = 0;
        try (var content = Files.newInputStream(file)) {
            int bytes;
            // remaining is never negative here, because visitFile throws once the total passes the
            // limit. The min never exceeds 8192, so the int cast cannot overflow.
            while (total <= remaining
                    && (bytes = content.read(buffer, 0, (int) min(buffer.length, remaining - total + 1))) != -1) {
                total += bytes;
            }
        } catch (IOException e) {
            // The rethrown error names the entry that failed to read.
            throw new IOException(String.format("i18n|format.io|%s", file), e);
        }
        return total;
    }

    private static IOException tooLarge(long maxCompressedSize) {
        var bytesPerMegabyte = 1024 * 1024;
        // Integer division to MiB; for IODD packages this reports 1, 256 and 32.
        return new IOException(String.format("i18n|format.zip.size|%d|%d|%d",
                maxCompressedSize / bytesPerMegabyte, MAX_ENTRIES, MAX_INFLATED_SIZE / bytesPerMegabyte));
    }
}
