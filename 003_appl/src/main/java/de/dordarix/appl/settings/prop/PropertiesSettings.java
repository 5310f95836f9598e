/*
 * Saves a Settings object to a java.util.Properties text file and reads it back. toProperties
 * flattens the settings into string entries, using StringConverters for locales, booleans and
 * paths, and numbered keys such as "lastOpenedIodd.0" and "lastOpenedIodd.1" for the two path
 * lists. fromProperties applies such entries back onto the same Settings. loadFromFile seeds the
 * Properties with the current settings before reading, so a key absent from the file resolves to
 * the value already held. The file is rewritten when reading fails, or when the settings'
 * timestamp changes during loading.
 */
package de.dordarix.appl.settings.prop;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.settings.Settings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Stream;

import javafx.util.StringConverter;
import javafx.util.converter.BooleanStringConverter;

/**
 * Holds no state of its own: every field is a static constant, and both public methods work only
 * on the Settings passed in.
 */
public class PropertiesSettings {
    /**
     * Each key string is paired with the converter declared after it. The key strings are what
     * appears in the file, so renaming one means values stored under the old name are no longer
     * read.
     */
    private final static String LOCALE_KEY = "locale";
    private final static StringConverter<Locale> LOCALE_KEY_CONV = new LocaleStringConverter();
    private final static String USE_IODDFINDER_KEY = "useIoddFinder";
    private final static StringConverter<Boolean> USE_IODDFINDER_KEY_CONV = new BooleanStringConverter();
    private final static String CHECK_UPDATES_KEY = "checkUpdates";
    private final static StringConverter<Boolean> CHECK_UPDATES_KEY_CONV = new BooleanStringConverter();
    /**
     * Proxy host and port have no converter: they are stored as raw strings and written only when
     * a proxy is present.
     */
    private final static String PROXY_HOST_KEY = "proxyHost";
    private final static String PROXY_PORT_KEY = "proxyPort";
    private final static String SHOW_OBSERVER_USER_ROLE_KEY = "showObserverUserRole";
    private final static StringConverter<Boolean> SHOW_OBSERVER_USER_ROLE_KEY_CONV = new BooleanStringConverter();
    private final static String SHOW_MAINTENANCE_USER_ROLE_KEY = "showMaintenanceUserRole";
    private final static StringConverter<Boolean> SHOW_MAINTENANCE_USER_ROLE_KEY_CONV = new BooleanStringConverter();
    private final static String SHOW_SPECIALIST_USER_ROLE_KEY = "showSpecialistUserRole";
    private final static StringConverter<Boolean> SHOW_SPECIALIST_USER_ROLE_KEY_CONV = new BooleanStringConverter();
    private final static String LAST_OPENED_DIRECTORY_KEY = "lastOpenedDirectory";
    private final static StringConverter<Path> LAST_OPENED_DIRECTORY_CONV = new PathStringConverter();
    private final static String LAST_OPENED_IODD_KEY = "lastOpenedIodd";
    private final static StringConverter<Path> LAST_OPENED_IODD_CONV = new PathStringConverter();
    private final static String IODD_DIRECTORY_KEY = "ioddDirectory";
    private final static StringConverter<Path> IODD_DIRECTORY_CONV = new PathStringConverter();

    /**
     * Creates any missing parent directories, then overwrites the file with the current settings.
     * The result of mkdirs is not checked, so a directory that cannot be created shows up as the
     * IOException from newBufferedWriter, rethrown unchecked.
     */
    public static void writeToFile(Path path, Settings settings) {
        if(!path.getParent().toFile().exists()) {
            path.getParent().toFile().mkdirs();
        }
        try (final Writer writer = Files.newBufferedWriter(path)) {
            // Passing null as the comment makes store write only its date header line before the
            // entries.
            toProperties(settings).store(writer, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the file's values into settings, then writes the file back if loading failed or
     * changed the settings' timestamp.
     */
    public static void loadFromFile(Path path, Locale[] supportedLocales, Settings settings) {
        // Seeding with the current values means a file missing some keys still yields a value for
        // every scalar key. Entries of the two path lists already held by settings are also
        // present and are fed through the add methods again.
        final Properties properties = toProperties(settings);
        // Taken before loading so the check at the end can tell whether the setters changed it.
        final Instant timestamp = settings.getTimestamp();
        try (final Reader reader = Files.newBufferedReader(path)) {
            properties.load(reader);
            fromProperties(properties, supportedLocales, settings);
        } catch (Exception e) {
            writeToFile(path, settings);
        }

        // This can write a second time right after the catch branch has already written.
        if(!Objects.equals(timestamp, settings.getTimestamp())) {
            writeToFile(path, settings);
        }
    }


    /**
     * Booleans are written as "true" or "false". The locale is written as its language only, so
     * Locale.GERMANY ("de-DE") is stored as "de".
     */
    private static Properties toProperties(Settings settings) {
        final Properties properties = new Properties();
        properties.setProperty(LOCALE_KEY, LOCALE_KEY_CONV.toString(settings.getLocale()));
        properties.setProperty(USE_IODDFINDER_KEY, USE_IODDFINDER_KEY_CONV.toString(settings.isUseIoddFinder()));
        properties.setProperty(CHECK_UPDATES_KEY, CHECK_UPDATES_KEY_CONV.toString(settings.isCheckUpdates()));
        settings.getProxy().ifPresent(proxy -> {
            properties.setProperty(PROXY_HOST_KEY, proxy.host());
            properties.setProperty(PROXY_PORT_KEY, proxy.port());
        });
        properties.setProperty(SHOW_OBSERVER_USER_ROLE_KEY, SHOW_OBSERVER_USER_ROLE_KEY_CONV.toString(settings.isUserRoleSelected(DeviceEntity.UserRole.OBSERVER)));
        properties.setProperty(SHOW_MAINTENANCE_USER_ROLE_KEY, SHOW_MAINTENANCE_USER_ROLE_KEY_CONV.toString(settings.isUserRoleSelected(DeviceEntity.UserRole.MAINTENANCE)));
        properties.setProperty(SHOW_SPECIALIST_USER_ROLE_KEY, SHOW_SPECIALIST_USER_ROLE_KEY_CONV.toString(settings.isUserRoleSelected(DeviceEntity.UserRole.SPECIALIST)));
        settings.getLastOpenedDirectory().ifPresent(path ->
                properties.setProperty(LAST_OPENED_DIRECTORY_KEY, LAST_OPENED_DIRECTORY_CONV.toString(path)));

        // Indexes start at 0 and are contiguous, which the reading loops in fromProperties depend
        // on.
        int i = 0;
        for (final Path path : settings.lastOpenedIoddsProperty()) {
            properties.setProperty(String.format("%s.%d", LAST_OPENED_IODD_KEY, i++), LAST_OPENED_IODD_CONV.toString(path));
        }
        // The counter is reset so the directory list also starts at ".0".
        i = 0;
        for (final Path path : settings.ioddDirectoriesProperty()) {
            properties.setProperty(String.format("%s.%d", IODD_DIRECTORY_KEY, i++), IODD_DIRECTORY_CONV.toString(path));
        }
        return properties;
    }

    private static void fromProperties(Properties properties, Locale[] supportedLocales, Settings settings) {
        // Matching uses the language only. If the stored language is not supported, the JVM
        // default is used if its language is; otherwise the first supported locale is used.
        // Example: stored "fr", supported {en, de}, default de_DE results in de_DE.
        final Locale locale = LOCALE_KEY_CONV.fromString(properties.getProperty(LOCALE_KEY));
        if(Stream.of(supportedLocales).anyMatch(supportedLocale -> supportedLocale.getLanguage().equals(locale.getLanguage())))
            settings.setLocale(locale);
        else if(Stream.of(supportedLocales).anyMatch(supportedLocale -> supportedLocale.getLanguage().equals(Locale.getDefault().getLanguage())))
            settings.setLocale(Locale.getDefault());
        else settings.setLocale(supportedLocales[0]);
        // BooleanStringConverter goes through Boolean.valueOf, so any text other than "true"
        // (ignoring case) becomes false.
        settings.setUseIoddFinderUpdates(USE_IODDFINDER_KEY_CONV.fromString(properties.getProperty(USE_IODDFINDER_KEY)));
        settings.setCheckUpdates(CHECK_UPDATES_KEY_CONV.fromString(properties.getProperty(CHECK_UPDATES_KEY)));
        // Both keys are needed. When either is missing, the proxy already in settings is left as
        // it is and is not cleared.
        if(properties.containsKey(PROXY_HOST_KEY) && properties.containsKey(PROXY_PORT_KEY))
            settings.setProxy(new Settings.Proxy(properties.getProperty(PROXY_HOST_KEY), properties.getProperty(PROXY_PORT_KEY)));
        settings.setSelectedUserRole(DeviceEntity.UserRole.OBSERVER,
                SHOW_OBSERVER_USER_ROLE_KEY_CONV.fromString(properties.getProperty(SHOW_OBSERVER_USER_ROLE_KEY)));
        settings.setSelectedUserRole(DeviceEntity.UserRole.MAINTENANCE,
                SHOW_MAINTENANCE_USER_ROLE_KEY_CONV.fromString(properties.getProperty(SHOW_MAINTENANCE_USER_ROLE_KEY)));
        settings.setSelectedUserRole(DeviceEntity.UserRole.SPECIALIST,
                SHOW_SPECIALIST_USER_ROLE_KEY_CONV.fromString(properties.getProperty(SHOW_SPECIALIST_USER_ROLE_KEY)));
        if(!Objects.isNull(properties.getProperty(LAST_OPENED_DIRECTORY_KEY)))
            settings.setLastOpenedDirectory(LAST_OPENED_DIRECTORY_CONV.fromString(
                    properties.getProperty(LAST_OPENED_DIRECTORY_KEY)));

        // Reading stops at the first missing index, so with keys ".0" and ".2" only ".0" is read.
        for(int i = 0; properties.containsKey(String.format("%s.%d", LAST_OPENED_IODD_KEY, i)); ++i) {
            settings.addLastOpenedIodd(LAST_OPENED_IODD_CONV.fromString(
                    properties.getProperty(String.format("%s.%d", LAST_OPENED_IODD_KEY, i))));
        }

        for(int i = 0; properties.containsKey(String.format("%s.%d", IODD_DIRECTORY_KEY, i)); ++i) {
            settings.addIoddDirectory(IODD_DIRECTORY_CONV.fromString(
                    properties.getProperty(String.format("%s.%d", IODD_DIRECTORY_KEY, i))));
        }
    }

    /**
     * Only the language survives a round trip: country and variant are dropped. A null or empty
     * string reads back as the JVM default locale.
     */
    private static class LocaleStringConverter extends StringConverter<Locale> {

        @Override
        public String toString(Locale locale) {
            return locale.getLanguage();
        }

        @Override
        public Locale fromString(String string) {
            return Objects.nonNull(string) && !string.isEmpty() ?
                    Locale.forLanguageTag(string) : Locale.getDefault();
        }
    }

    /**
     * Round-trips through the path's string form. A relative path stays relative and resolves
     * against the working directory when it is used.
     */
    private static class PathStringConverter extends StringConverter<Path> {

        @Override
        public String toString(Path path) {
            return path.toString();
        }

        @Override
        public Path fromString(String string) {
            return Paths.get(string);
        }
    }

}
