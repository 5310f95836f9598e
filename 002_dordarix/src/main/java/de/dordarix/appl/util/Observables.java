/*
 * Static helpers that build JavaFX bindings deriving a value from one or two observables. Each
 * binding lists its sources as dependencies, so it is invalidated and recomputed whenever one of
 * them changes. The convert variants that take a default call the mapper only when every source is
 * non-null. The Optional variants always call the mapper and leave null handling to it. whenNull
 * and whenEmpty are thin wrappers over convert, and the selectable family turns a key and an
 * optional argument into text that switches with a boolean observable.
 */
package de.dordarix.appl.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.util.Pair;

public interface Observables {
    /**
     * Generiert das Binding, das das Default-Objekt zurückgibt, falls der
     * Wert <tt>null</tt> ist.
     */
    public static <T> ObjectExpression<T> whenNull(
            ObservableValue<T> value, T dflt)
    {
        // Uses the identity mapper: a non-null value passes through unchanged, and null yields
        // dflt.
        return Observables.convert(value, Function.identity(), dflt);
    }

    /**
     * Generiert das Binding, das das Default-Objekt zurückgibt, falls der
     * Wert leer ist.
     */
    public static ObjectExpression<String> whenEmpty(
            ObservableValue<String> value, String dflt)
    {
        // convert handles null before the lambda runs, so the lambda only has to map the empty
        // string to dflt.
        return Observables.convert(
                value,
                val -> val.isEmpty() ? dflt : val,
                dflt);
    }

    /**
     * Generiert das Binding, das den Text abhängig von der Auswahl
     * zurückgibt.
     */
    public static StringExpression selectable(
            ObservableValue<Boolean> selected,
            Pair<String, Optional<String>> pair,
            String select, String deselect)
    {
        // The four-argument overload takes the deselected mapper before the selected one, so the
        // first lambda applies while selected is false and the second while it is true. For
        // example, with key "A", argument "1", select "+" and deselect "=", the text is "A+" when
        // unselected and "A=1" when selected.
        return Observables.selectable(selected, pair,
                text -> text.concat(select),
                (base, arg) -> base.concat(deselect).concat(arg));
    }

    public static StringExpression selectable(
            ObservableValue<Boolean> selected,
            Pair<String, Optional<String>> pair,
            BiFunction<String, String, String> selectionMapper)
    {
        // While selected is false the key is shown unchanged; while it is true the text is
        // selectionMapper applied to the key and the argument.
        return Observables.selectable(selected, pair,
                Function.identity(), selectionMapper);
    }

    public static StringExpression selectable(
            ObservableValue<Boolean> selected,
            Pair<String, Optional<String>> pair,
            Function<String, String> deselectedMapper,
            BiFunction<String, String, String> selectedMapper)
    {
        // A missing or whitespace-only argument gives a constant property holding the key, and
        // that property ignores later changes of selected.
        if (!pair.getValue().isPresent() ||
            pair.getValue().get().trim().isEmpty())
        {
            return new SimpleStringProperty(pair.getKey());
        }
        return Bindings.createStringBinding(
                () -> selected.getValue() ?
                        selectedMapper.apply(
                                pair.getKey(), pair.getValue().get()) :
                        deselectedMapper.apply(pair.getKey()),
                selected);
    }

    public static <T, R> ObjectExpression<R> convert(
            ObservableValue<T> value,
            Function<? super T, ? extends R> mapper,
            R dflt)
    {
        return Bindings.createObjectBinding(
                () -> Objects.nonNull(value.getValue()) ?
                        mapper.apply(value.getValue()) :
                        dflt,
                value);
    }

    /**
     * Unlike the overload above, the mapper also runs for null, receiving an empty Optional.
     */
    public static <T, R> ObjectExpression<R> convert(
            ObservableValue<T> value,
            Function<Optional<T>, R> mapper)
    {
        return Bindings.createObjectBinding(
                () -> mapper.apply(Optional.ofNullable(value.getValue())),
                value);
    }

    /**
     * Falls back to dflt if either value is null, so the mapper only ever sees two non-null
     * values.
     */
    public static <T, U, R> ObjectExpression<R> convert(
            ObservableValue<T> value1, ObservableValue<U> value2,
            BiFunction<? super T, ? super U, ? extends R> mapper,
            R dflt)
    {
        return Bindings.createObjectBinding(
                () -> Objects.nonNull(value1.getValue()) &&
                      Objects.nonNull(value2.getValue()) ?
                      mapper.apply(value1.getValue(), value2.getValue()) :
                      dflt,
                value1, value2);
    }

    public static <T, U, R> ObjectExpression<R> convert(
            ObservableValue<T> value1, ObservableValue<U> value2,
            BiFunction<Optional<T>, Optional<U>, R> mapper)
    {
        return Bindings.createObjectBinding(
                () -> mapper.apply(
                        Optional.ofNullable(value1.getValue()),
                        Optional.ofNullable(value2.getValue())),
                value1, value2);
    }
}
