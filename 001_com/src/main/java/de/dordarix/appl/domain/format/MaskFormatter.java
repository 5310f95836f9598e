package de.dordarix.appl.domain.format;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.mask.SingleValue;
import de.dordarix.appl.domain.mask.ValuesMask;
import de.dordarix.appl.domain.mask.ValuesMaskContainer;
import de.dordarix.appl.domain.mask.ValuesRange;
import de.dordarix.appl.domain.util.Exceptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

/**
 * <p>
 * The {@code MaskFormatter} converts a value of {@code T} datatype to String representation for user purposes,
 * using user-defined settings. Values not covered by any mask are converted by the delegate {@link Formatter}.
 * Values covered by a mask are shown with the description bound to that mask, and descriptions are
 * reconverted back to the values of their masks.
 *
 * <p>Example:
 * <pre>
 * {@code
 *  MaskFormatter<BigDecimal> formatter = new MaskFormatter<>(delegate);
 *  formatter.add(new SingleValue<>(BigDecimal.valueOf(0D)), "zero");
 *  formatter.add(new ValuesRange<>(BigDecimal.valueOf(1D), BigDecimal.valueOf(1000D)), "small");
 * }
 * </pre>
 * Here the value {@code 500} is shown as {@code "500 (small)"}, and since a range is defined, the value {@code 0} is shown
 * as {@code "0 (zero)"}. Without any defined range, single values are shown by their description only.
 *
 * @param <T> the type of the value (internal data representation), must be comparable.
 */
public class MaskFormatter<T extends Comparable<? super T>> implements Formatter<T>, java.lang.Iterable<Pair<ValuesMask<T>, String>> {

    /**
     * find() with a reluctant first group and a greedy second. The value text runs up to the first
     * '(' and the description up to the last ')', so "500 (small)" gives "500 " and "small". Text
     * after the last ')' is ignored.
     */
    private static final Pattern VALUE_PATTERN = Pattern.compile("(.*?)\\((.*)\\)");

    private final Formatter<T> formatter;
    private final List<Pair<ValuesMask<T>, String>> items = new ArrayList<>();
    /**
     * Each entry maps a span between a mask bound and its format/parse round trip onto the bound
     * itself. Only add writes it, so it follows from items and the delegate and is left out of
     * equals and hashCode.
     */
    private final List<Pair<ValuesMask<T>, T>> roundTripBounds = new ArrayList<>();

    /**
     * Create a new empty formatter based on given formatter.
     *
     * @param formatter the delegate formatter which will manage conversion with values (not input from user), not {@code null}.
     * @throws NullPointerException if given {@code formatter} is {@code null}.
     */
    public MaskFormatter(Formatter<T> formatter) {
        this.formatter = Objects.requireNonNull(formatter);
    }

    /**
     * Return the delegate formatter (see {@link #MaskFormatter(Formatter)}), which is used for values that have no mapped description.
     * @return the delegate formatter, never {@code null}.
     * @see #MaskFormatter(Formatter)
     */
    public Formatter<T> getFormatter() {
        return formatter;
    }

    /**
     * Determine the presence of defined items in current mask formatter.
     *
     * @return the value of {@code true} if has items in formatting space, or {@code false} otherwise.
     * @see Pair
     */
    public boolean hasItems() {
        return getSize() != 0;
    }

    /**
     * Return the size of defined items in formatting space.
     *
     * @return the number of defined items in formatting space, zero if no mapping is defined.
     */
    public int getSize() {
        return items.size();
    }

    /**
     * Add all pairs of {@code masks} and {@code descriptions} from the given iterator to the formatting space.
     * Every item is added with {@link #add(ValuesMask, String)}.
     *
     * @param iterator the iterator instance with values for mapping, not {@code null}.
     * @return the reference of current instance for chain methods.
     * @throws NullPointerException     if given {@code iterator} value is {@code null} or contains a {@code null} description.
     * @throws IllegalArgumentException if a given mask overlaps an existing mask.
     * @see #add(ValuesMask, String)
     */
    public MaskFormatter<T> addAll(Iterator<Pair<ValuesMask<T>, String>> iterator) {
        iterator.forEachRemaining(p -> add(p.getKey(), p.getValue()));
        return this;
    }

    /**
     * Add a mapping of the given {@code mask} onto the description {@code value}
     * (see {@link Pair} and {@link ValuesMask} interfaces).
     * <p>The given mask cannot overlap masks which were already added.
     *
     * @param mask  the mask of values to be replaced by the description, not null.
     * @param value the description shown to the user for the values of the mask, not {@code null}.
     * @return the reference of current instance for chain methods.
     * @throws NullPointerException     if given {@code mask} or {@code value} is {@code null}.
     * @throws IllegalArgumentException if given {@code mask} overlaps an existing mask.
     */
    public MaskFormatter<T> add(ValuesMask<T> mask, String value) {
        // The overlap check runs before anything is stored, so a rejected mask leaves the
        // formatter unchanged.
        var overlap = items.stream().filter(item -> item.getKey().isOverlappedWith(mask)).findFirst().map(Pair::getKey);
        if (overlap.isPresent()) {
            throw new IllegalArgumentException(String.format("i18n|domain.mask.overlap|%s|%s", mask, overlap.get()));
        }
        // requireNonNull runs before the pair is stored, so a null description also leaves items
        // unchanged.
        items.add(new Pair<>(mask, Objects.requireNonNull(value)));
        // remember bounds which do not survive a format/parse round trip
        mask.accept(new VisitorImpl((m, f) -> {
            // the bound after a format/parse round trip
            T r = Exceptions.uncheck(() -> formatter.parse(formatter.format(f)));
            // Example: take a delegate showing no fraction digits and a range starting at 0.4. The
            // bound formats as "0" and parses as 0, outside the mask. The span between 0 and 0.4
            // is recorded, so a later parse landing in it is replaced by 0.4.
            if (!m.contains(r)) {
                roundTripBounds.add(new Pair<>(new ValuesRange<>(r, f), f));
            }
        }));
        return this;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The conversion of Comparable value to String depends on the masks declared with method {@link #add(ValuesMask, String)}.
     * The result of method outputting is following:
     * <ol>
     *     <li>for a value of a single-value mask, when no range masks are defined: the description of the mask.</li>
     *     <li>for other mapped values: '{@code formatted-value (description)}'.</li>
     *     <li>for unmapped values or an empty description: the delegate formatter is used.</li>
     * </ol>
     * <p>Important: the parse method depends on this output, so whenever the behavior of this method is changed,
     * the {@link MaskFormatter#reconvert(String)} should be changed too, and back.
     *
     * @param value the Comparable value to convert.
     * @return the User View String representation of Comparable value.
     * @throws ConverterException if the delegate formatter fails.
     */
    @Override
    public String convert(T value) throws ConverterException {
        var mask = items.stream().filter(e -> e.getKey().contains(value)).findFirst();
        // An empty description is treated like no mask, so the value is shown by the delegate
        // alone.
        if (mask.isEmpty() || mask.get().getValue().isEmpty()) {
            return formatter.format(value);
        }
        // single values are shown by their description only, unless ranges are defined
        if (mask.get().getKey().isSingle() && items.stream().map(Pair::getKey).noneMatch(ValuesMask::isRange)) {
            // reconvert accepts this bare description as the whole input and returns the mask's
            // frontier.
            return mask.get().getValue();
        }
        // otherwise the description is appended to the formatted value
        return String.format("%s (%s)", formatter.format(value), mask.get().getValue());
    }

    /**
     * {@inheritDoc}
     * <p>
     * The reconversion of String value to internal Comparable format depends on the descriptions declared with method {@link #add(ValuesMask, String)}.
     * <ul>
     * <li>If the given input equals a description, the frontier of the bound mask is returned.</li>
     * <li>If the given input has the form '{@code formatted-value (description)}', the description must be known,
     * otherwise an exception is thrown. The formatted value is parsed by the delegate formatter,
     * or, if it is empty, the frontier of the bound mask is returned.</li>
     * <li>Otherwise the input is parsed by the delegate formatter.</li>
     * </ul>
     * If the result lies between a mask bound and its format/parse round trip, the original bound is returned.
     *
     * @param value the String representation of Comparable value for reconvert into internal value, not {@code null}.
     * @return the Comparable value of given User View String representation.
     * @throws NullPointerException if given {@code value} is {@code null}.
     * @throws ConverterException   if given {@code value} contains an unknown description
     *                              or the user view string cannot be parsed by the delegate formatter.
     */
    @Override
    public T reconvert(String value) throws ConverterException {
        // The whole input is matched first, so a description that itself looks like "x (y)" is not
        // split. An empty input matches a mask with an empty description and yields its frontier.
        var mask = items.stream()
                // the whole input is a description
                .filter(e -> Objects.equals(e.getValue(), value)).findFirst().map(Pair::getKey);
        String valueText;
        String description;
        if (mask.isEmpty()) {
            var m = VALUE_PATTERN.matcher(value);
            // Input without parentheses goes to the delegate as is.
            if (m.find()) {
                valueText = m.group(1);
                description = m.group(2);
                mask = items.stream()
                        // the description in parentheses
                        .filter(e -> Objects.equals(e.getValue(), description)).findFirst().map(Pair::getKey);
                // Text in parentheses must name a known description. Otherwise the input is
                // rejected rather than passed to the delegate.
                if (mask.isEmpty()) {
                    throw new ConverterException(String.format("i18n|domain.format.unknown|%s", value));
                }
            } else {
                description = valueText = value;
            }
        } else {
            description = valueText = value;
        }
        // The frontier is used for a bare description or an empty value text such as "(small)". "
        // (small)" has a non-empty value text and goes to the delegate. A parsed value is taken as
        // is, without checking it against the named mask.
        T r = mask.isPresent() && (Objects.equals(description, value) || valueText.isEmpty())
                ? mask.get().getFrontier()
                : formatter.parse(valueText);
        // restore the original bound which did not survive the round trip
        return roundTripBounds.stream().filter(e -> e.getKey().contains(r)).map(Pair::getValue)
                .findFirst().orElse(r);
    }

    /**
     * Return the iterator of items in defined mapping.
     *
     * @return the iterator, where every item is a pair of mask and the bound description
     * (see {@link #add(ValuesMask, String)} method).
     * @see Pair
     */
    @Override
    public Iterator<Pair<ValuesMask<T>, String>> iterator() {
        // Items are iterated in insertion order.
        return items.iterator();
    }

    /**
     * Equality covers the delegate and the items in insertion order, so the same masks added in
     * another order give unequal formatters.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass(), formatter, items);
    }

    @Override
    public boolean equals(Object object) {
        if (Objects.isNull(object)) {
            return false;
        }
        if (!Objects.equals(getClass(), object.getClass())) {
            return false;
        }
        MaskFormatter<?> that = (MaskFormatter<?>) object;
        return Objects.equals(formatter, that.formatter) && Objects.equals(items, that.items);
    }

    @Override
    public String toString() {
        return String.format("%s!%h@%h{formatter=%s,items=%s}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), formatter, items);
    }

    // Visitor passing the bounds of a mask to the given BiConsumer
    private class VisitorImpl implements ValuesMask.Visitor<T, Void> {

        private final BiConsumer<ValuesMask<T>, T> consumer;

        VisitorImpl(BiConsumer<ValuesMask<T>, T> consumer) {
            this.consumer = Objects.requireNonNull(consumer);
        }

        @Override
        public Void visit(ValuesMaskContainer<T> container) {
            // Containers are not descended into, so masks inside a container get no round-trip
            // entry.
            return null;
        }

        @Override
        public Void visit(ValuesRange<T> range) {
            // Both ends of a range are checked, each against the range itself.
            consumer.accept(range, range.getFrom());
            consumer.accept(range, range.getTo());
            return null;
        }

        @Override
        public Void visit(SingleValue<T> mask) {
            // A single value has one bound, its frontier.
            consumer.accept(mask, mask.getFrontier());
            return null;
        }

    }

}
