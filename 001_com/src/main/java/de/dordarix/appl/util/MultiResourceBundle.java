/*
 * Merges several named resource bundles into one per locale. Each merged bundle is cached via
 * Memoize, so the named bundles are read once per locale until the soft cache entry is cleared.
 */
package de.dordarix.appl.util;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Stream;

public class MultiResourceBundle {

	private final String[] names;
	private final Memoize<Locale, ResourceBundle> fn;

	public MultiResourceBundle(String... names) {
		assert names.length != 0;
		this.names = names;
		this.fn = new Memoize<>(this::combine);
	}

	public ResourceBundle getBundle(Locale locale) {
		return this.fn.apply(locale);
	}

	private ResourceBundle combine(Locale locale) {

		// Every key of every bundle becomes one key/value row, read with getString.
		Object[][] res = Stream.of(names)
			.map(name -> ResourceBundle.getBundle(name, locale))
			.flatMap(bundle -> bundle.keySet().stream()
				.<String[]>map(key -> new String[] {key, bundle.getString(key)}))
			.toArray(Object[][]::new);

		return new ListResourceBundle() {

			@Override
			protected Object[][] getContents() {
				return res;
			}

		};
	}

}
