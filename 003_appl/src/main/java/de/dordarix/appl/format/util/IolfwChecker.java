/*
 * Validates IO-Link firmware packages. The protocol version comes as raw text from the name
 * between "IOLFW" and ".iolfw", findXmlPath picks the single matching XML at a package root, and
 * checkCrc hashes that XML together with the Blob and Resource files it names.
 */
package de.dordarix.appl.format.util;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javafx.util.Pair;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Objects.isNull;

public interface IolfwChecker {
    Pattern SCHEMA_VERSION_PATTERN = Pattern.compile("IOLFW(.*?)\\.iolfw");
    /**
     * 32 << 20 is 33554432 bytes, that is 32 MiB.
     */
    long MAX_PACKAGE_SIZE = (long) (32 << 20);
    Pattern CRC_PATTERN = Pattern.compile("crc=\"(\\d*)\"");
    /**
     * Matches "<Blob" or a namespaced ":Blob". The [^/]+ keeps the match within one tag, so
     * fileName must come before any slash, including the one in "/>".
     */
    Pattern BLOB_FILENAME_PATTERN = Pattern.compile("[<:]Blob[^/]+fileName=\"(.*?)\"");
    Pattern RESOURCE_FILENAME_PATTERN = Pattern.compile("[<:]Resource[^/]+fileName=\"(.*?)\"");

    static boolean isSuitable(Path path, String protocolVersion) {
        return extractProtocolVersion(path)
                .filter(protocolVersion::equals)
                .isPresent();
    }

    /**
     * Any text between the markers is returned as it is, with no lookup of known versions.
     */
    static Optional<String> extractProtocolVersion(Path path) {
        if (isNull(path.getFileName())) {
            return Optional.empty();
        }
        var matcher = SCHEMA_VERSION_PATTERN.matcher(path.getFileName().toString());
        return !matcher.find() ? Optional.empty() :
                Optional.of(matcher.group(1));
    }

    static Path findXmlPath(FileSystem fs, String protocolVersion) throws IOException {
        var xmlName = String.format("IOLFW%s.xml", protocolVersion);

        List<Path> xmlPaths;
        try (var stream = Files.list(fs.getPath("/"))) {
            // Only the root is listed, and names need only end with the expected name, so
            // "A-IOLFW1.0.xml" matches version "1.0".
            xmlPaths = stream.filter(path -> path.getFileName().toString().endsWith(xmlName))
                    .filter(Files::isRegularFile)
                    .toList();
        }

        // Zero or several candidates both fail, and the message carries the count.
        if (xmlPaths.size() != 1) {
            throw new IOException(String.format("i18n|gui.iolfw.xml|%d", xmlPaths.size()));
        }
        return xmlPaths.getFirst();
    }

    /**
     * The crc is calculated by content + blob + resources.
     *
     * @param pathToXml path to xml file
     * @return valid status and crc if found by {@link #CRC_PATTERN} pattern.
     */
    static Pair<Boolean, Optional<String>> checkCrc(Path pathToXml) {
        try {
            var function = Files.readString(pathToXml);

            var blobMatcher = BLOB_FILENAME_PATTERN
                    .matcher(function.replace(System.lineSeparator(), ""));

            if (!blobMatcher.find()) {
                // Without a Blob no check is made and no other file is read.
                return new Pair<>(false, Optional.empty());
            }
            var blob = Files.readAllBytes(
                    pathToXml.resolveSibling(blobMatcher.group(1)));

            var resourceMatcher = RESOURCE_FILENAME_PATTERN
                    .matcher(function.replace(System.lineSeparator(), ""));
            List<byte[]> resources = new ArrayList<>();
            while (resourceMatcher.find()) {
                resources.add(Files.readAllBytes(pathToXml.resolveSibling(resourceMatcher.group(1))));
            }

            var crcChecker = new CRC32();

            var crcMatcher = CRC_PATTERN.matcher(function);
            var crc = !crcMatcher.find() ? "" : crcMatcher.group(1);

            // Hash order is the XML without its crc digits, then the blob, then resources in
            // document order; any other order gives another value.
            crcChecker.update(function.replace(crc, "").getBytes(UTF_8));
            crcChecker.update(blob);
            resources.forEach(crcChecker::update);

            // As in the IODD check, a missing, empty or out-of-range crc gives (false, empty).
            return new Pair<>(Long.parseLong(crc) == crcChecker.getValue(),
                    Optional.of(crc));
        } catch (IOException e) {
            throw new RuntimeException(String.format("i18n|format.io|%s", pathToXml), e);
        } catch (NumberFormatException e) {
            return new Pair<>(false, Optional.empty());
        }
    }
}
