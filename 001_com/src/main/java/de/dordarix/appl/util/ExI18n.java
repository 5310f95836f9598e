package de.dordarix.appl.util;

import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * This interface handles translations for {@link Exception Exceptions} messages.
 *
 * A localized message starts with "i18n", followed by a delimiter character,
 * the bundle key and the format arguments, each separated by that delimiter.
 */
public interface ExI18n {

	/**
	 * This method determines whether throwable is not fully localized.
	 *
	 * @param throwable to be tested
	 * @return whether any of the {@link Throwable Throwables} given by {@link Throwable#getCause()} is not localized.
	 */
	public static boolean isNotFullyLocalized(Throwable throwable) {
		// A null throwable counts as not localized.
		if (Objects.isNull(throwable)) {
			return true;
		}
		for (Throwable t = throwable; Objects.nonNull(t); t = t.getCause()) {
			if (!isLocalized(t.getMessage())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method determines whether string is localized by default implementation.
	 *
	 * @param string to be tested
	 * @return whether string starts with "i18n"
	 */
	public static boolean isLocalized(String string) {
		return Objects.nonNull(string) && string.startsWith("i18n");
	}

	/**
	 *
	 * @param string  to be parsed
	 * @param bundle containing translations
	 * @return translated string using resource bundle for default implementation
	 */
	static String localize(final String string, final ResourceBundle bundle) {
		if (!isLocalized(string)) {
			return string;
		}
		// The character right after "i18n" is the delimiter. It is escaped because split takes a
		// regex. "i18n|key|a|b" gives key "key" and args "a", "b".
		String delimiter = "\\".concat(Character.toString(string.charAt(4)));
		String[] array = string.substring(5).split(delimiter);
		if (!bundle.containsKey(array[0])) {
			return string;
		}
		String messageFormat = bundle.getString(array[0]);
		// The argument count equals the number of "%s" in the format, since each replacement
		// shortens the string by one. Missing args are padded as null and, like empty args, become
		// "-". For "%s of %s" with args "a", the result is "a of -".
		return String.format(messageFormat, Arrays.stream(Arrays.copyOfRange(array, 1, messageFormat.length() - messageFormat.replace("%s", "-").length() + 1))
			.map(e -> Objects.isNull(e) || e.isEmpty() ? "-" : e).toArray());
	}

}
