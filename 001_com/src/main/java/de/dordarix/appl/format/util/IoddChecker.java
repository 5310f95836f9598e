/*
 * Static helpers for IODD XML device descriptions. The protocol version comes from the file name,
 * mapped through PROTOCOL_VERSION_CONV. Vendor id, device id, version and release date come from
 * regex scans of the file, one line at a time. isCorrespondTo builds a DeviceInfo from these
 * values and compares it with the connected device. checkCrc recomputes a CRC32 over the file with
 * its crc digits removed and compares it with the stored value.
 */
package de.dordarix.appl.format.util;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.comm.zalradex.Version;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javafx.util.Pair;

public interface IoddChecker {
    /**
     * Lazily captures the text between "IODD" and ".xml", e.g. "X-IODD1.1.xml" gives "1.1".
     */
    Pattern SCHEMA_VERSION_PATTERN = Pattern.compile("IODD(.*?)\\.xml");
    /**
     * Matches a version such as "V1.2" or "V1.2.3", from two to eight numeric parts.
     */
    Pattern VERSION_PATTERN = Pattern.compile("version=\"(V\\d+(\\.\\d+){1,7})\"");
    Pattern RELEASE_DATE_PATTERN = Pattern.compile("releaseDate=\"(\\d{4}-\\d{2}-\\d{2})\"");
    Pattern VENDOR_ID_PATTERN = Pattern.compile("vendorId=\"(\\d+)\"");
    Pattern DEVICE_ID_PATTERN = Pattern.compile("deviceId=\"(\\d+)\"");
    /**
     * The digits may be empty, and an empty value later fails parseLong and yields a false check.
     */
    Pattern CRC_PATTERN = Pattern.compile("crc=\"(\\d*)\"");
    /**
     * Only these two suffixes map to a protocol; any other suffix gives no version.
     */
    Map<String, Version> PROTOCOL_VERSION_CONV = new HashMap<>() {{
        put("1.0.1", Version.V10);
        put("1.1", Version.V11);
    }};

    static boolean isSuitable(Path iodd, Version protocol) {
        return IoddChecker.extractProtocolVersion(iodd)
                .filter(protocol::equals)
                .isPresent();
    }

    static Optional<Version> extractProtocolVersion(Path iodd) {
        // getFileName is null for a root path, which has no name to match.
        if (Objects.isNull(iodd.getFileName())) {
            return Optional.empty();
        }

        Matcher matcher = SCHEMA_VERSION_PATTERN.matcher(iodd.getFileName().toString());
        // A suffix that is not a key in the map gives an empty result through ofNullable.
        return !matcher.find() ? Optional.empty() : Optional.ofNullable(PROTOCOL_VERSION_CONV.get(matcher.group(1)));
    }

    static Pair<Boolean, Optional<String>> checkCrc(final Path path) {
        return checkCrc(path, "");
    }

    static Pair<Boolean, Optional<String>> checkCrc(final Path path, final String app) {
        try {
            String content = Files.readString(path);
            Matcher matcher = CRC_PATTERN.matcher(content);
            // Only the first crc attribute counts; if there is none, crcText stays empty.
            String crcText = !matcher.find() ? "" : matcher.group(1);

            CRC32 crc32 = new CRC32();
            // Every occurrence of the digit string is removed, leaving crc="" in place, and the
            // rest is hashed as UTF-8 bytes.
            crc32.update(content.replace(crcText, "").getBytes(StandardCharsets.UTF_8));
            // The app text is hashed after the content; the one-argument overload passes "", which
            // adds no bytes.
            crc32.update(app.getBytes(StandardCharsets.UTF_8));
            // getValue is the unsigned 32-bit checksum held in a long, so it compares directly
            // with the parsed decimal text.
            return new Pair<>(Long.parseLong(crcText) == crc32.getValue(), Optional.of(crcText));
        } catch (IOException e) {
            throw new RuntimeException(String.format("i18n|format.io|%s", path), e);
        } catch (NumberFormatException e) {
            // An empty crc, or digits too long for a long, ends up here as a failed check with no
            // value.
            return new Pair<>(false, Optional.empty());
        }
    }

    static Optional<Pair<String, LocalDate>> extractVersionIfCorrespond(Path path, DataChannel.DeviceInfo deviceInfo) {
        if (!IoddChecker.isCorrespondTo(path, deviceInfo)) {
            return Optional.empty();
        }

        return IoddChecker.extractVersion(path);
    }

    static boolean isCorrespondTo(Path iodd, DataChannel.DeviceInfo deviceInfo) {
        Optional<Version> protocolVersion = IoddChecker.extractProtocolVersion(iodd);
        // Each search reopens the file. A digit run larger than an int throws
        // NumberFormatException out of this method.
        Optional<Integer> vendorId = IoddChecker.searchByRegexp(iodd, VENDOR_ID_PATTERN).map(Integer::parseInt);
        Optional<Integer> deviceId = IoddChecker.searchByRegexp(iodd, DEVICE_ID_PATTERN).map(Integer::parseInt);
        // Short-circuits, so an unrecognised protocol or a missing id gives false before any
        // DeviceInfo is built.
        return protocolVersion.isPresent()
                && vendorId.isPresent()
                && deviceId.isPresent()
                && Objects.equals(
                deviceInfo,
                new DataChannel.DeviceInfo(protocolVersion.get(), vendorId.get(), deviceId.get()));
    }

    static Optional<Pair<String, LocalDate>> extractVersion(Path path) {
        Optional<String> version = IoddChecker.searchByRegexp(path, VERSION_PATTERN);
        Optional<LocalDate> releaseDate = IoddChecker.searchByRegexp(path, RELEASE_DATE_PATTERN)
                .map(date -> LocalDate.parse(date, DateTimeFormatter.ISO_DATE));
        // A result exists only when both the version and the release date were found.
        return version.flatMap(ver -> releaseDate.map(date -> new Pair<>(ver, date)));
    }

    static Path getExtLanguagePath(Path path, Locale language) {
        return IoddChecker.getExtLanguagePath(path, Language.byLocale(language));
    }

    static Path getExtLanguagePath(Path path, Language language) {
        // For "d/IODD1.1.xml" and DE, this gives the sibling "d/IODD1.1-de.xml"; every ".xml" in
        // the name is replaced.
        return path.resolveSibling(
                path.getFileName()
                        .toString()
                        .replace(".xml", "-".concat(language.getLanguage()).concat(".xml")));
    }

    static Optional<String> searchByRegexp(Path path, Pattern pattern) {
        try (Stream<String> stream = Files.lines(path)) {
            // Returns group 1 of the first line that matches. A read failure gives an empty
            // result.
            return stream.map(pattern::matcher).filter(Matcher::find).map(matcher -> matcher.group(1)).findFirst();
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    enum Language {
        EN("en"),
        DE("de");

        private final Locale locale;

        Language(String lang) {
            this.locale = Locale.of(lang);
        }

        public String getLanguage() {
            return locale.getLanguage();
        }

        public boolean isDefault() {
            return Objects.equals(this, EN);
        }

        /**
         * A locale whose language matches neither constant falls back to EN.
         */
        public static Language byLocale(Locale locale) {
            return Stream.of(values())
                    .filter(l -> Objects.equals(l.getLanguage(), locale.getLanguage()))
                    .findFirst()
                    .orElse(EN);
        }
    }
}
