/*
 * Memoizes a function per argument, holding each result only through a soft reference so the
 * garbage collector may drop it under memory pressure.
 */
package de.dordarix.appl.util;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Caches results of the wrapped function in soft references.
 */
public class Memoize<T, U> implements Function<T, U> {

	private final Function<T, U> fn;
	private final Map<T, SoftReference<U>> cache = new ConcurrentHashMap<>();

	public Memoize(Function<T, U> fn) {
		this.fn = Objects.requireNonNull(fn);
	}

	public void clear() {
		this.cache.clear();
	}

	@Override
	public U apply(T arg) {
		// A cleared or null result is recomputed; ConcurrentHashMap rejects a null argument.
		return this.cache.compute(arg, (key, val) -> Objects.nonNull(val) && Objects.nonNull(val.get()) ? val : new SoftReference<>(fn.apply(key))).get();
	}

}
