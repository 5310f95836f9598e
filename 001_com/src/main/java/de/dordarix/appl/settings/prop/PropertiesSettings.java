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
 * Stores Settings as a Java properties file. List values go under numbered keys, e.g.
 * "lastOpenedIodd.0", "lastOpenedIodd.1".
 */
public class PropertiesSettings {

	private static final String LOCALE_KEY = "locale";
	private static final StringConverter<Locale> LOCALE_KEY_CONV = new LocaleStringConverter();
	private static final String USE_IODDFINDER_KEY = "useIoddFinder";
	private static final StringConverter<Boolean> USE_IODDFINDER_KEY_CONV = new BooleanStringConverter();
	private static final String CHECK_UPDATES_KEY = "checkUpdates";
	private static final StringConverter<Boolean> CHECK_UPDATES_KEY_CONV = new BooleanStringConverter();
	private static final String PROXY_HOST_KEY = "proxyHost";
	private static final String PROXY_PORT_KEY = "proxyPort";
	private static final String PROXY_USER_KEY = "proxyUser";
	private static final String PROXY_PASSWORD_KEY = "proxyPassword";
	private static final String SHOW_OBSERVER_USER_ROLE_KEY = "showObserverUserRole";
	private static final StringConverter<Boolean> SHOW_OBSERVER_USER_ROLE_KEY_CONV = new BooleanStringConverter();
	private static final String SHOW_MAINTENANCE_USER_ROLE_KEY = "showMaintenanceUserRole";
	private static final StringConverter<Boolean> SHOW_MAINTENANCE_USER_ROLE_KEY_CONV = new BooleanStringConverter();
	private static final String SHOW_SPECIALIST_USER_ROLE_KEY = "showSpecialistUserRole";
	private static final StringConverter<Boolean> SHOW_SPECIALIST_USER_ROLE_KEY_CONV = new BooleanStringConverter();
	private static final String LAST_OPENED_DIRECTORY_KEY = "lastOpenedDirectory";
	private static final StringConverter<Path> LAST_OPENED_DIRECTORY_CONV = new PathStringConverter();
	private static final String LAST_OPENED_IODD_KEY = "lastOpenedIodd";
	private static final StringConverter<Path> LAST_OPENED_IODD_CONV = new PathStringConverter();
	private static final String IODD_DIRECTORY_KEY = "ioddDirectory";
	private static final StringConverter<Path> IODD_DIRECTORY_CONV = new PathStringConverter();

	/**
	 * This method writes settings to file specified by path.<br>
	 * Internally it uses:
	 *
	 * @param path     validate path where settings will be saved
	 * @param settings settings which should be saved
	 *
	 * @see #toProperties(Settings)
	 */
	public static void writeToFile(Path path, Settings settings) {
		// The path must have a parent directory, because getParent() is dereferenced without a
		// check. The result of mkdirs is ignored, so a failed creation only shows up as the
		// IOException from the writer below.
		if (!path.getParent().toFile().exists()) {
			path.getParent().toFile().mkdirs();
		}
		// The IOException is rethrown unchecked, so a failed save reaches the caller instead of
		// passing silently.
		try (Writer writer = Files.newBufferedWriter(path)) {
			Properties prop = toProperties(settings);
			prop.store(writer, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method loads settings from file specified by path to settings.<br>
	 * The settings should be completely filled with default values before calling
	 * this method.<br>
	 * If loading settings from file fails or parameter locales is null,
	 * the default right settings will be written to file path.<br>
	 * Locale will be selected out of given locales array where the first locale
	 * is default.<br>
	 * Internally it uses:
	 *
	 * @param path     validate path where settings will be loaded from
	 * @param settings settings which should be set
	 *
	 * @see #fromProperties(Properties, Locale[], Settings)
	 */
	public static void loadFromFile(Path path, Locale[] locales, Settings settings) {
		// The properties are seeded from the current settings, so a key missing from the file
		// keeps its default instead of reading as null. This is why settings must hold defaults
		// before the call.
		Properties prop = toProperties(settings);
		Instant timestamp = settings.getTimestamp();
		// Any exception falls back to rewriting the file from the current settings. This covers a
		// missing or unreadable file, null or empty locales, and bad values. Values applied before
		// the failure are kept and written.
		try (Reader reader = Files.newBufferedReader(path)) {
			prop.load(reader);
			fromProperties(prop, locales, settings);
		} catch (Exception e) {
			writeToFile(path, settings);
		}
		// A changed timestamp means loading altered the settings, so the file is rewritten to
		// match them.
		if (!Objects.equals(timestamp, settings.getTimestamp())) {
			writeToFile(path, settings);
		}
	}

	/**
	 * Only the locale's language is stored. Proxy keys are written only when a proxy is set, and
	 * list entries are indexed from 0 in iteration order.
	 */
	private static Properties toProperties(Settings settings) {
		Properties prop = new Properties();
		// write locale setting
		prop.setProperty(LOCALE_KEY, LOCALE_KEY_CONV.toString(settings.getLocale()));
		// write usage of IoddFinder
		prop.setProperty(USE_IODDFINDER_KEY, USE_IODDFINDER_KEY_CONV.toString(settings.isUseIoddFinder()));
		// write checking of updates
		prop.setProperty(CHECK_UPDATES_KEY, CHECK_UPDATES_KEY_CONV.toString(settings.isCheckUpdates()));
		settings.getProxy().ifPresent(proxy -> {
			// write proxy host
			prop.setProperty(PROXY_HOST_KEY, proxy.getHost());
			// write proxy port
			prop.setProperty(PROXY_PORT_KEY, proxy.getPort());
			// password authentication
			if (settings.isRememberProxyPassword() && proxy.isPasswordAuthentication()) {
				// write proxy user
				prop.setProperty(PROXY_USER_KEY, proxy.getUsername().get());
				// write proxy password
				prop.setProperty(PROXY_PASSWORD_KEY, proxy.getPassword().get());
			}
		});
		// write select observer user role
		prop.setProperty(SHOW_OBSERVER_USER_ROLE_KEY,
				SHOW_OBSERVER_USER_ROLE_KEY_CONV.toString(settings.isUserRoleSelected(DeviceEntity.UserRole.OBSERVER)));
		// write select maintenance user role
		prop.setProperty(SHOW_MAINTENANCE_USER_ROLE_KEY,
				SHOW_MAINTENANCE_USER_ROLE_KEY_CONV.toString(settings.isUserRoleSelected(DeviceEntity.UserRole.MAINTENANCE)));
		// write select specialist user role
		prop.setProperty(SHOW_SPECIALIST_USER_ROLE_KEY,
				SHOW_SPECIALIST_USER_ROLE_KEY_CONV.toString(settings.isUserRoleSelected(DeviceEntity.UserRole.SPECIALIST)));
		settings.getLastOpenedDirectory()
			.ifPresent(directory -> prop.setProperty(LAST_OPENED_DIRECTORY_KEY, LAST_OPENED_DIRECTORY_CONV.toString(directory)));
		// Indices must stay contiguous from 0. Reading stops at the first missing index, so a gap
		// would drop every later entry.
		int i = 0;
		for (Path lastOpenedIodd : settings.lastOpenedIoddsProperty()) {
			prop.setProperty(String.format("%s.%d", LAST_OPENED_IODD_KEY, i++), LAST_OPENED_IODD_CONV.toString(lastOpenedIodd));
		}
		int j = 0;
		for (Path ioddDirectory : settings.ioddDirectoriesProperty()) {
			prop.setProperty(String.format("%s.%d", IODD_DIRECTORY_KEY, j++), IODD_DIRECTORY_CONV.toString(ioddDirectory));
		}
		return prop;
	}

	/**
	 * locales must be non-null and non-empty, otherwise Stream.of or locales[0] throws. The locale
	 * is chosen in this order: the stored language if supported, else the JVM default's language,
	 * else locales[0]. Matching is by language only.
	 */
	private static void fromProperties(Properties prop, Locale[] locales, Settings settings) {
		// read locale from properties
		Locale locale = LOCALE_KEY_CONV.fromString(prop.getProperty(LOCALE_KEY));
		// read language from properties
		if (Stream.of(locales).anyMatch(l -> l.getLanguage().equals(locale.getLanguage()))) {
			settings.setLocale(locale);
		} else if (Stream.of(locales).anyMatch(l -> l.getLanguage().equals(Locale.getDefault().getLanguage()))) {
			settings.setLocale(Locale.getDefault());
		}
		else {
			// get default locale
			settings.setLocale(locales[0]);
		}
		// read usage of IoddFinder from properties
		settings.setUseIoddFinderUpdates(USE_IODDFINDER_KEY_CONV.fromString(prop.getProperty(USE_IODDFINDER_KEY)));
		// read checking of updates from properties
		settings.setCheckUpdates(CHECK_UPDATES_KEY_CONV.fromString(prop.getProperty(CHECK_UPDATES_KEY)));
		// read proxy from properties
		if (prop.containsKey(PROXY_HOST_KEY) && prop.containsKey(PROXY_PORT_KEY)) {
			// Missing user or password keys are passed as null.
			Settings.Proxy proxy = new Settings.Proxy(prop.getProperty(PROXY_HOST_KEY), prop.getProperty(PROXY_PORT_KEY),
					prop.getProperty(PROXY_USER_KEY), prop.getProperty(PROXY_PASSWORD_KEY));
			settings.setProxy(proxy);
			// Credentials are written only when remembered, so their presence restores the
			// remember flag.
			settings.setRememberProxyPassword(proxy.isPasswordAuthentication());
		}
		// read show observer user role from properties
		settings.setSelectedUserRole(DeviceEntity.UserRole.OBSERVER,
				SHOW_OBSERVER_USER_ROLE_KEY_CONV.fromString(prop.getProperty(SHOW_OBSERVER_USER_ROLE_KEY)));
		// read show maintenance user role from properties
		settings.setSelectedUserRole(DeviceEntity.UserRole.MAINTENANCE,
				SHOW_MAINTENANCE_USER_ROLE_KEY_CONV.fromString(prop.getProperty(SHOW_MAINTENANCE_USER_ROLE_KEY)));
		// read show specialist user role from properties
		settings.setSelectedUserRole(DeviceEntity.UserRole.SPECIALIST,
				SHOW_SPECIALIST_USER_ROLE_KEY_CONV.fromString(prop.getProperty(SHOW_SPECIALIST_USER_ROLE_KEY)));
		// read last opened directory from properties
		if (!Objects.isNull(prop.getProperty(LAST_OPENED_DIRECTORY_KEY))) {
			// The path converter cannot take null, hence the presence check above.
			settings.setLastOpenedDirectory(LAST_OPENED_DIRECTORY_CONV.fromString(prop.getProperty(LAST_OPENED_DIRECTORY_KEY)));
		}
		// Entries are read from index 0 until the first missing key and appended in index order.
		int i = 0;
		while (prop.containsKey(String.format("%s.%d", LAST_OPENED_IODD_KEY, i))) {
			settings.addLastOpenedIodd(LAST_OPENED_IODD_CONV.fromString(prop.getProperty(String.format("%s.%d", LAST_OPENED_IODD_KEY, i))));
			i++;
		}
		int j = 0;
		while (prop.containsKey(String.format("%s.%d", IODD_DIRECTORY_KEY, j))) {
			settings.addIoddDirectory(IODD_DIRECTORY_CONV.fromString(prop.getProperty(String.format("%s.%d", IODD_DIRECTORY_KEY, j))));
			j++;
		}
	}

	/**
	 * Only the language survives a round trip: "de-AT" is stored as "de". A null or empty string
	 * reads back as the JVM default locale.
	 */
	private static class LocaleStringConverter extends StringConverter<Locale> {

		@Override
		public String toString(Locale locale) {
			return locale.getLanguage();
		}

		@Override
		public Locale fromString(String s) {
			return Objects.isNull(s) || s.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(s);
		}

	}

	/**
	 * fromString passes its input to Paths.get unchecked, so callers must skip absent keys.
	 */
	private static class PathStringConverter extends StringConverter<Path> {

		@Override
		public String toString(Path object) {
			return object.toString();
		}

		@Override
		public Path fromString(String s) {
			return Paths.get(s);
		}

	}

}
