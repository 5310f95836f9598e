package de.dordarix.appl.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.util.Pair;

/**
 * Each method returns a binding that recomputes whenever any given source observable changes.
 */
public interface Observables {

	/**
	 * A null value becomes fallback, and non-null values pass through unchanged.
	 */
	public static <T> ObjectExpression<T> whenNull(final ObservableValue<T> observable, final T fallback) {
		Function<? super T, ? extends T> identity = Function.identity();
		return convert(observable, identity::apply, fallback);
	}

	/**
	 * Both null and "" map to fallback. Whitespace-only strings do not.
	 */
	public static ObjectExpression<String> whenEmpty(final ObservableValue<String> observable, final String fallback) {
		Function<String, String> ifEmpty = value -> value.isEmpty() ? fallback : value;
		return convert(observable, ifEmpty::apply, fallback);
	}

	// each new suffix and separator will create a new map function
	public static StringExpression selectable(final ObservableValue<Boolean> observable, final Pair<String, Optional<String>> text, final String suffix, final String separator) {
		// With suffix "..." and separator " = ", key "Speed" and value "5" give "Speed..." when
		// unselected and "Speed = 5" when selected.
		Function<String, String> ifUnselected = key -> key.concat(suffix);
		BiFunction<String, String, String> ifSelected = (key, value) -> key.concat(separator).concat(value);
		return selectable(observable, text, ifUnselected::apply, ifSelected::apply);
	}

	public static StringExpression selectable(final ObservableValue<Boolean> observable, final Pair<String, Optional<String>> text, final BiFunction<String, String, String> ifSelected) {
		Function<String, String> ifUnselected = Function.identity();
		return selectable(observable, text, ifUnselected::apply, ifSelected::apply);
	}

	public static StringExpression selectable(final ObservableValue<Boolean> observable, final Pair<String, Optional<String>> text, final Function<String, String> ifUnselected, final BiFunction<String, String, String> ifSelected) {
		// Empty or blank text yields a constant key that never reacts to the observable.
		if (text.getValue().isEmpty() || text.getValue().get().trim().isEmpty()) {
			return new SimpleStringProperty(text.getKey());
		}
		return Bindings.createStringBinding(() -> !observable.getValue() ? ifUnselected.apply(text.getKey()) : ifSelected.apply(text.getKey(), text.getValue().get()), observable);
	}

	public static <T, R> ObjectExpression<R> convert(ObservableValue<T> observable, Function<? super T, ? extends R> mapper, R fallback) {
		// The mapper only ever sees non-null values. A null source gives fallback without calling
		// it.
		return Bindings.createObjectBinding(() -> Objects.nonNull(observable.getValue()) ? mapper.apply(observable.getValue()) : fallback, observable);
	}

	/**
	 *
	 * Converts observable value T, wrapped in an {@link Optional}, to R.
	 *
	 * @param <T> first observable value
	 * @param <R> result of transformation
	 * @param observable observable value to convert
	 * @param mapper mapping function
	 * @return expression derived from observables
	 */
	public static <T, R> ObjectExpression<R> convert(ObservableValue<T> observable, Function<Optional<T>, R> mapper) {
		return Bindings.createObjectBinding(() -> mapper.apply(Optional.ofNullable(observable.getValue())), observable);
	}

	/**
	 * Converts first observable value T and second observable value U to R.
	 *
	 * @param <T> first observable value
	 * @param <U> second observable value
	 * @param <R> result of transformation
	 * @param observable1 to convert
	 * @param observable2 to convert
	 * @param mapper mapping function
	 * @return expression derived from observables
	 */
	public static <T, U, R> ObjectExpression<R> convert(ObservableValue<T> observable1, ObservableValue<U> observable2, BiFunction<? super T, ? super U, ? extends R> mapper, R fallback) {
		// The fallback is returned if either value is null, and the mapper is called only when
		// both are present.
		return Bindings.createObjectBinding(() -> Objects.nonNull(observable1.getValue()) && Objects.nonNull(observable2.getValue()) ? mapper.apply(observable1.getValue(), observable2.getValue()) : fallback, observable1, observable2);
	}

	/**
	 * Converts first observable value T and second observable value U, each wrapped in an {@link Optional}, to R.
	 *
	 * @param <T> first observable value
	 * @param <U> second observable value
	 * @param <R> result of transformation
	 * @param observable1 to convert
	 * @param observable2 to convert
	 * @param mapper mapping function
	 * @return expression derived from observables
	 */
	public static <T, U, R> ObjectExpression<R> convert(ObservableValue<T> observable1, ObservableValue<U> observable2, BiFunction<Optional<T>, Optional<U>, R> mapper) {
		return Bindings.createObjectBinding(() -> mapper.apply(Optional.ofNullable(observable1.getValue()), Optional.ofNullable(observable2.getValue())), observable1, observable2);
	}

}
