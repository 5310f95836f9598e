/*
 * Validates IOLFW firmware archives. The protocol version is taken raw from the archive's file
 * name. checkCrc opens the archive as a zip file system and finds the descriptor
 * "IOLFW<version>.xml" inside it. It then reads the blob file and every resource file named in the
 * descriptor. A CRC32 over the descriptor with its crc digits removed, then the blob, then the
 * resources, must equal the stored crc value.
 */
package de.dordarix.appl.format.util;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javafx.util.Pair;

public interface IolfwChecker {
    /**
     * "pkg-IOLFW1.1.iolfw" gives "1.1", kept as a string, unlike IoddChecker's enum lookup.
     */
    Pattern SCHEMA_VERSION_PATTERN = Pattern.compile("IOLFW(.*?)\\.iolfw");
    Pattern CRC_PATTERN = Pattern.compile("crc=\"(\\d*)\"");
    /**
     * Takes the fileName of a Blob element, with or without a namespace prefix, only if no '/'
     * lies between the element name and the attribute.
     */
    Pattern BLOB_FILENAME_PATTERN = Pattern.compile("[<:]Blob[^/]+fileName=\"(.*?)\"");
    Pattern RESOURCE_FILENAME_PATTERN = Pattern.compile("[<:]Resource[^/]+fileName=\"(.*?)\"");

    static boolean isSuitable(Path iolfw, String protocol) {
        return IolfwChecker.extractProtocolVersion(iolfw)
                .filter(protocol::equals)
                .isPresent();
    }

    static Optional<String> extractProtocolVersion(Path iolfw) {
        if (Objects.isNull(iolfw.getFileName())) {
            return Optional.empty();
        }

        Matcher matcher = SCHEMA_VERSION_PATTERN.matcher(iolfw.getFileName().toString());
        return !matcher.find() ? Optional.empty() : Optional.of(matcher.group(1));
    }

    static Optional<Path> findXmlPath(Path iolfw, String version) throws IOException {
        // Walks the whole archive tree. If several paths end with the expected name, the first one
        // the walk meets wins.
        try (Stream<Path> stream = Files.walk(iolfw)) {
            String filenameEnding = String.format("IOLFW%s.xml", version);
            return stream.filter(Files::isRegularFile)
                    .filter(path -> path.toString().endsWith(filenameEnding))
                    .findFirst();
        }
    }

    static Pair<Boolean, Optional<String>> checkCrc(final Path path) {
        Optional<String> version = IolfwChecker.extractProtocolVersion(path);
        if (version.isEmpty()) {
            return new Pair<>(false, Optional.empty());
        }

        // The "jar:" scheme makes the zip provider open the file as an archive, and
        // try-with-resources closes it.
        URI uri = URI.create("jar:".concat(path.toUri().toString()));
        try (FileSystem fs = FileSystems.newFileSystem(uri, Collections.emptyMap())) {
            Optional<Path> xmlPath = findXmlPath(fs.getPath("/"), version.get());
            if (xmlPath.isEmpty()) {
                return new Pair<>(false, Optional.empty());
            }

            String processedContent = Files.readString(xmlPath.get());
            // Platform line separators are stripped so an element split across lines still
            // matches. The CRC below hashes the unstripped text.
            Matcher blobMatcher = BLOB_FILENAME_PATTERN.matcher(processedContent.replace(System.lineSeparator(), ""));
            if (!blobMatcher.find()) {
                return new Pair<>(false, Optional.empty());
            }

            // A named blob that is missing from the archive raises an IOException, which is
            // rethrown below as a RuntimeException.
            byte[] content = Files.readAllBytes(fs.getPath(blobMatcher.group(1)));

            Matcher resourceMatcher = RESOURCE_FILENAME_PATTERN.matcher(processedContent.replace(System.lineSeparator(), ""));
            List<byte[]> resources = new ArrayList<>();
            while (resourceMatcher.find()) {
                resources.add(Files.readAllBytes(fs.getPath(resourceMatcher.group(1))));
            }

            CRC32 crc32 = new CRC32();
            Matcher matcher = CRC_PATTERN.matcher(processedContent);
            String crcText = !matcher.find() ? "" : matcher.group(1);

            // Update order matters: descriptor text, then the blob, then the resources in document
            // order.
            crc32.update(processedContent.replace(crcText, "").getBytes(StandardCharsets.UTF_8));
            crc32.update(content);
            resources.forEach(crc32::update);
            return new Pair<>(Long.parseLong(crcText) == crc32.getValue(), Optional.of(crcText));
        } catch (IOException e) {
            throw new RuntimeException(String.format("i18n|format.io|%s", path), e);
        } catch (NumberFormatException e) {
            return new Pair<>(false, Optional.empty());
        }
    }
}
