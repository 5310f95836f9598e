/*
 * Static factories that build JavaFX bindings from one or two observable values. Each binding
 * registers its sources as dependencies, so it recomputes whenever one of them changes. Null
 * source values are handled in one of two ways: a fixed surrogate replaces the conversion, or the
 * function receives Optionals and decides itself.
 */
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

public interface Observables {


    /**
     * Identity conversion, so the binding mirrors the source and shows defaultValue while the
     * source is null.
     */
    static <T> ObjectExpression<T> whenNull(ObservableValue<T> observableValue, T defaultValue) {
        return convert(observableValue, Function.identity(), defaultValue);
    }

    /**
     * Both null and "" map to surrogate; strings containing only whitespace pass through
     * unchanged.
     */
    static ObjectExpression<String> whenEmpty(ObservableValue<String> observableValue, String surrogate) {
        return convert(observableValue, value -> value.isEmpty() ? surrogate : value, surrogate);
    }

    /**
     * Uses identity as the unselected mapping, so the label key is shown as is when not selected.
     */
    static StringExpression selectable(ObservableValue<Boolean> selected, Pair<String, Optional<String>> label,
                                       BiFunction<String, String, String> combiner) {
        return selectable(selected, label, Function.identity(), combiner);
    }

    /**
     * The pair's key is the main text and its optional value the secondary text. With no secondary
     * text, or only blanks, the result is a fixed property holding the key that ignores selected.
     * Otherwise a true selection yields selectedMapping(key, value), and false yields
     * notSelectedMapping(key).
     */
    static StringExpression selectable(ObservableValue<Boolean> selected, Pair<String, Optional<String>> label,
                                       Function<String, String> notSelectedMapping,
                                       BiFunction<String, String, String> selectedMapping) {
        if (label.getValue().isEmpty() || label.getValue().get().trim().isEmpty()) {
            return new SimpleStringProperty(label.getKey());
        }
        return Bindings.createStringBinding(() -> selected.getValue() ?
                        selectedMapping.apply(label.getKey(), label.getValue().get()) :
                        notSelectedMapping.apply(label.getKey()),
                selected);
    }

    /**
     * convertFunc is only called with a non-null value; its own result is passed through without a
     * null check.
     */
    static <T,R> ObjectExpression<R> convert(ObservableValue<T> observableValue, Function<? super T,? extends R> convertFunc, R surrogate) {
        return Bindings.createObjectBinding(() ->
                        Objects.nonNull(observableValue.getValue()) ?
                                convertFunc.apply(observableValue.getValue()) :
                                surrogate
                , observableValue);
    }

    static <T,R> ObjectExpression<R> convert(ObservableValue<T> observableValue, Function<Optional<T>,R> convertFunc) {
        return Bindings.createObjectBinding(() -> convertFunc.apply(Optional.ofNullable(observableValue.getValue())), observableValue);
    }

    /**
     * surrogate is used when either source is null, so convertFunc always sees two non-null
     * values.
     */
    static <T,U,R> ObjectExpression<R> convert(ObservableValue<T> observableValue, ObservableValue<U> observableValue2,
                                               BiFunction<? super T,? super U,? extends R> convertFunc, R surrogate) {
        return Bindings.createObjectBinding(() ->
                        Objects.nonNull(observableValue.getValue()) && Objects.nonNull(observableValue2.getValue()) ?
                                convertFunc.apply(observableValue.getValue(), observableValue2.getValue()) :
                                surrogate
                , observableValue, observableValue2);
    }

    /**
     * The function is called on every change, even when both sources are null, as two empty
     * Optionals.
     */
    static <T,U,R> ObjectExpression<R> convert(ObservableValue<T> observableValue, ObservableValue<U> observableValue2,
                                               BiFunction<Optional<T>,Optional<U>,R> convertFunc) {
        return Bindings.createObjectBinding(() ->
                        convertFunc.apply(
                                Optional.ofNullable(observableValue.getValue()),
                                Optional.ofNullable(observableValue2.getValue())
                        ),
                observableValue, observableValue2);
    }

}
