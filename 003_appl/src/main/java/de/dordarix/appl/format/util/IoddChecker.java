/*
 * Locates and validates IODD device description files, kept as plain XML or as zip packages. The
 * protocol version is read from the file name between "IODD" and ".xml" or ".zip" and mapped to a
 * Version. findLatest walks directories and keeps files whose protocol version, vendorId and
 * deviceId match a device. It reads each release date by scanning lines with regular expressions
 * and returns the newest file. Packages are opened through PackageFileSystem under a size limit,
 * checkCrc recomputes a CRC32 over the text without its stored digits, and the nested Language
 * enum derives localised sibling names.
 */
package de.dordarix.appl.format.util;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.comm.zalradex.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import javafx.util.Pair;

import static java.lang.Integer.parseInt;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.time.format.DateTimeFormatter.ISO_DATE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;

public interface IoddChecker {
    /**
     * The lazy group takes the text between the first "IODD" and the next ".xml", so
     * "Dev-IODD1.1.xml" yields "1.1", while a localised "Dev-IODD1.1-de.xml" yields "1.1-de",
     * which has no entry in the version map.
     */
    Pattern SCHEMA_VERSION_PATTERN = Pattern.compile("IODD(.*?)\\.xml");
    /**
     * 1048576 bytes is 1 MiB, the limit on a package's compressed size handed to
     * PackageFileSystem.open.
     */
    long MAX_PACKAGE_SIZE = 1048576L;
    /**
     * This only has to match somewhere for a file to count in findLatest; the captured version is
     * never compared.
     */
    Pattern VERSION_PATTERN = Pattern.compile("version=\"(V\\d+(\\.\\d+){1,7})\"");
    Pattern RELEASE_DATE_PATTERN = Pattern.compile("releaseDate=\"(\\d{4}-\\d{2}-\\d{2})\"");
    Pattern VENDOR_ID_PATTERN = Pattern.compile("vendorId=\"(\\d+)\"");
    Pattern DEVICE_ID_PATTERN = Pattern.compile("deviceId=\"(\\d+)\"");
    /**
     * The digits may be empty, and checkCrc then reports the check as failed.
     */
    Pattern CRC_PATTERN = Pattern.compile("crc=\"(\\d*)\"");
    /**
     * The keys are the version texts found in file names. PACKAGE_PATTERN is built from them, so
     * this field must stay declared above it, because interface fields initialise in textual
     * order.
     */
    Map<String, Version> PROTOCOL_VERSION_CONV = new HashMap<>() {{
        put("1.0.1", Version.V10);
        put("1.1", Version.V11);
    }};
    /**
     * This yields ".*IODD(?:\Q1.0.1\E|\Q1.1\E)\.(?i:zip)" in map key order. It is matched against
     * the whole name, so "Dev-IODD1.1.ZIP" is a package and "Dev-IODD1.2.zip" is not.
     */
    Pattern PACKAGE_PATTERN = Pattern.compile(PROTOCOL_VERSION_CONV.keySet().stream()
            .map(Pattern::quote)
            .collect(Collectors.joining("|", ".*IODD(?:", ")\\.(?i:zip)")));

    /**
     * True only when the name yields a known protocol version equal to the given one; unknown or
     * absent versions give false.
     */
    static boolean isSuitable(Path path, Version protocolVersion) {
        return extractProtocolVersion(path)
                .filter(protocolVersion::equals)
                .isPresent();
    }

    static Optional<Version> extractProtocolVersion(Path path) {
        // A root path has no file name, so it can carry no version.
        if (isNull(path.getFileName())) {
            return Optional.empty();
        }
        return extractProtocolVersion(path.getFileName().toString());
    }

    private static Optional<Version> extractProtocolVersion(String name) {
        var matcher = SCHEMA_VERSION_PATTERN.matcher(name);
        return !matcher.find() ? Optional.empty() :
                ofNullable(PROTOCOL_VERSION_CONV.get(matcher.group(1)));
    }

    static boolean isPackage(Path path) {
        return nonNull(path.getFileName())
                && PACKAGE_PATTERN.matcher(path.getFileName().toString()).matches();
    }

    /**
     * Swaps the last four characters for ".xml", so "Dev-IODD1.1.zip" and "Dev-IODD1.1.ZIP" both
     * give "Dev-IODD1.1.xml"; the path must have a file name.
     */
    private static String getMainIoddName(Path packagePath) {
        var packageName = packagePath.getFileName().toString();
        return packageName.substring(0, packageName.length() - ".zip".length()).concat(".xml");
    }

    /**
     * Looks only in the archive root; a missing entry, or a directory of that name, gives an empty
     * result.
     */
    static Optional<Path> findMainIodd(FileSystem zip, Path packagePath) {
        return Optional.of(zip.getPath("/").resolve(getMainIoddName(packagePath)))
                .filter(Files::isRegularFile);
    }

    /**
     * Opens an IODD package as {@link FileSystem} with constraints and returns the main IODD file.
     *
     * <p>The content of the formerly compressed file may only be read, not written.</p>
     * <p>If no main IODD file could be found in the root folder of the {@link FileSystem} an exception is thrown.</p>
     * @param path compressed IODD file with .zip extension
     * @return main IODD file within the compressed IODD file.
     * @throws RuntimeException if the package cannot be opened or the main IODD file cannot be found.
     */
    static Path openPackage(Path path) {
        FileSystem fs;
        try {
            // On success the file system stays open because the returned path reads from it; it
            // can be closed through the result's getFileSystem().
            fs = PackageFileSystem.open(path, MAX_PACKAGE_SIZE);
        } catch (IOException e) {
            // Messages use the "i18n|key|arguments" layout shared by these helpers.
            throw new RuntimeException(String.format("i18n|gui.iodd.package.error|%s", path), e);
        }

        return findMainIodd(fs, path)
                .orElseThrow(() -> new RuntimeException(String.format("i18n|gui.iodd.package.main|%s|%s", path, getMainIoddName(path))));
    }

    static Pair<Boolean, Optional<String>> checkCrc(Path pathToIodd) {
        return checkCrc(pathToIodd, "");
    }

    /**
     * The key tells whether the stored and recomputed checksums agree, and the value holds the
     * stored digits.
     */
    static Pair<Boolean, Optional<String>> checkCrc(Path pathToIodd, String suffix) {
        try {
            var content = Files.readString(pathToIodd);
            var crcMatcher = CRC_PATTERN.matcher(content);
            var crc = !crcMatcher.find() ? "" : crcMatcher.group(1);

            var crcChecker = new CRC32();
            // Each occurrence of the stored digits is cut from the text before hashing. The
            // checksum therefore covers the document with crc="" in place, followed by the suffix
            // bytes.
            crcChecker.update(content.replace(crc, "").getBytes(UTF_8));
            crcChecker.update(suffix.getBytes(UTF_8));

            // A missing or empty crc attribute leaves crc as "", so Long.parseLong throws and the
            // result is (false, empty); digits beyond the long range do the same. Example:
            // crc="305419896" passes only if the CRC32 of the stripped text plus the suffix is
            // 305419896.
            return new Pair<>(Long.parseLong(crc) == crcChecker.getValue(),
                    Optional.of(crc));
        } catch (IOException e) {
            // Read failures, including text that Files.readString cannot decode as UTF-8, become
            // unchecked.
            throw new RuntimeException(String.format("i18n|format.io|%s", pathToIodd), e);
        } catch (NumberFormatException e) {
            return new Pair<>(false, Optional.empty());
        }
    }

    /**
     * Directories that do not exist are skipped, and an empty array gives an empty result.
     */
    static Optional<Path> findLatest(Path[] ioddDirectories, DataChannel.DeviceInfo deviceInfo) throws IOException {
        var iodds = new ArrayList<Pair<Path, LocalDate>>();
        for (Path ioddDirectory : ioddDirectories) {
            if (Files.exists(ioddDirectory)) {
                // Files.walk holds directory handles, hence the try-with-resources. It also yields
                // the start directory and its subdirectories, which go through the same check as
                // files.
                try (var stream = Files.walk(ioddDirectory)) {
                    iodds.addAll(stream
                            .map(file -> extractReleaseDateIfCorrespond(file, deviceInfo)
                                    .map(date -> new Pair<>(file, date)))
                            .flatMap(Optional::stream)
                            .toList());
                }
            }
        }

        // The newest release date wins. On equal dates the tie-breaker ranks !isPackage true above
        // false, so a plain XML file beats a package: Dev-IODD1.1.xml and Dev-IODD1.1.zip with the
        // same date return the .xml path.
        return iodds.stream()
                .max(Comparator.<Pair<Path, LocalDate>, LocalDate>comparing(Pair::getValue)
                        .thenComparing(iodd -> !isPackage(iodd.getKey())))
                .map(Pair::getKey);
    }

    private static Optional<LocalDate> extractReleaseDateIfCorrespond(Path path,
                                                                      DataChannel.DeviceInfo deviceInfo) {
        // A package is judged by the main IODD inside it, not by its own name alone.
        if (isPackage(path)) {
            return extractReleaseDateIfCorrespondInPackage(path, deviceInfo);
        }
        // The version in the name is checked before the file is opened, so unrelated files are
        // never read.
        if (!isSuitable(path, deviceInfo.getVersion())) {
            return Optional.empty();
        }
        try (var input = Files.newInputStream(path)) {
            return extractReleaseDateIfCorrespond(input, deviceInfo);
        } catch (IOException e) {
            // An unreadable file drops out of the search instead of aborting it.
            return Optional.empty();
        }
    }

    private static Optional<LocalDate> extractReleaseDateIfCorrespondInPackage(Path path,
                                                                               DataChannel.DeviceInfo deviceInfo) {
        var iodd = getMainIoddName(path);
        // The version is taken from the derived main name, so a package without a known version is
        // skipped without being opened.
        if (extractProtocolVersion(iodd).filter(deviceInfo.getVersion()::equals).isEmpty()) {
            return Optional.empty();
        }

        try (var zip = new ZipFile(path.toFile())) {
            // Zip entry names carry no leading slash, so this finds the main file only at the
            // archive root.
            var entry = zip.getEntry(iodd);
            if (isNull(entry) || entry.isDirectory()) {
                return Optional.empty();
            }
            try (var input = zip.getInputStream(entry)) {
                return extractReleaseDateIfCorrespond(input, deviceInfo);
            }
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private static Optional<LocalDate> extractReleaseDateIfCorrespond(InputStream input, DataChannel.DeviceInfo deviceInfo) {
        var patterns = List.of(VENDOR_ID_PATTERN, DEVICE_ID_PATTERN, VERSION_PATTERN, RELEASE_DATE_PATTERN);
        var result = searchByRegexp(input, patterns);

        // All four attributes must be found. The ids compare numerically, so vendorId="0310"
        // matches 310. The version attribute only has to be present.
        boolean correspond = result.size() == patterns.size() &&
                parseInt(result.get(VENDOR_ID_PATTERN)) == deviceInfo.getVendorId() &&
                parseInt(result.get(DEVICE_ID_PATTERN)) == deviceInfo.getDeviceId();

        return correspond ?
                Optional.of(LocalDate.parse(result.get(RELEASE_DATE_PATTERN), ISO_DATE)):
                Optional.empty();
    }

    /**
     * Returns a presumed path to the localised file of the given IODD file and the given {@link Locale}.
     * It replaces ".xml" by the language suffix: "-" + language + ".xml", the language taken from {@link Language#byLocale(Locale)}.
     * @param pathToIodd (presumably) default IODD file
     * @param locale locale
     * @return expected localised IODD file
     */
    static Path getExtLanguagePath(Path pathToIodd, Locale locale) {
        return getExtLanguagePath(pathToIodd, Language.byLocale(locale));
    }

    /**
     * Returns a presumed path to the localised file of the given IODD file and the given {@link Language}.
     * It replaces ".xml" by the language suffix: "-" + {@link Language#getLanguage()} + ".xml".
     * @param pathToIodd (presumably) default IODD file
     * @param language language to load
     * @return expected localised IODD file
     */
    static Path getExtLanguagePath(Path pathToIodd, Language language) {
        // Every ".xml" in the name is replaced, and resolveSibling keeps the directory. For
        // example, ".../Dev-IODD1.1.xml" with DE gives ".../Dev-IODD1.1-de.xml", and a name
        // without ".xml" comes back unchanged.
        return pathToIodd.resolveSibling(pathToIodd.getFileName().toString()
                .replace(".xml", "-".concat(language.getLanguage()).concat(".xml")));
    }

    enum Language {
        EN("en"),
        DE("de");

        private final Locale locale;

        Language(String language) {
            // Locale.of keeps only the language, so getLanguage returns the lower-case code given
            // here.
            this.locale = Locale.of(language);
        }

        public String getLanguage() {
            return locale.getLanguage();
        }

        public boolean isDefault() {
            return Objects.equals(this, EN);
        }

        /**
         * Only the language part is compared, so Locale.GERMANY maps to DE, and any unlisted
         * language, such as French, falls back to EN.
         */
        public static Language byLocale(Locale locale) {
            return Stream.of(Language.values())
                    .filter(lang -> Objects.equals(lang.getLanguage(), locale.getLanguage()))
                    .findFirst()
                    .orElse(EN);
        }
    }

    /**
     * Maps each pattern to group 1 of its first match; reading stops once all are found or the
     * input ends.
     */
    private static Map<Pattern, String> searchByRegexp(InputStream inputStream, List<Pattern> lookingFor) {
        Map<Pattern, String> found = new HashMap<>();
        // the reader is left open, the caller closes the stream
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, UTF_8));
        String line;
        try {
            // A pattern must match within one line, so an attribute split across lines is not
            // found.
            while (found.size() < lookingFor.size()
                    && nonNull(line = reader.readLine())) {
                for (Pattern element : lookingFor) {
                    Matcher m = element.matcher(line);
                    if (m.find()) {
                        // putIfAbsent keeps the earliest line's value when later lines match
                        // again.
                        found.putIfAbsent(element, m.group(1));
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // After a read error this holds only what was found so far, so callers see fewer entries
        // than patterns.
        return found;
    }
}
