/*
 * Flashes CSS pseudo-classes on a node when a bound observable changes to a non-null, non-empty
 * value. The pseudo-class and a hold class are switched on, the pseudo-class is dropped after a
 * cutoff, and both are cleared at 3000 ms. bind attaches listeners to the observable and to an
 * optional condition, replacing any earlier binding, and unbind detaches them. A false condition
 * suppresses the flash or cuts it short.
 */
package de.dordarix.appl.util;

import java.util.Objects;
import java.util.Optional;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.util.Duration;

public class ChangeIndicator<T> {

	public static final Duration NOW_DELAY = Duration.millis(0);
	public static final Duration CUTOFF_DELAY = Duration.millis(1000);
	public static final Duration TOTAL_DELAY = Duration.millis(3000);
	public static final PseudoClass DEFAULT_HOLD_PSEUDO_CLASS = PseudoClass.getPseudoClass("hold");

	private final Timeline timeline;
	private final ChangeListener<T> listener;
	private final ChangeListener<Boolean> condListener;
	/**
	 * The observables hold only these weak wrappers; the strong listeners in the fields keep them
	 * alive only as long as this indicator is reachable.
	 */
	private final WeakChangeListener<T> weakListener;
	private final WeakChangeListener<Boolean> weakCondListener;

	private ObservableValue<? extends T> observable = null;
	private ObservableValue<Boolean> condition = null;

	public static Timeline createTimeline(Node node, PseudoClass pseudoClass) {
		return createTimeline(NOW_DELAY, node, pseudoClass);
	}

	public static Timeline createTimeline(Duration delay, Node node, PseudoClass pseudoClass) {
		return createTimeline(delay, node, pseudoClass, DEFAULT_HOLD_PSEUDO_CLASS);
	}

	/**
	 * Keyframe times are clamped. The on frame uses delay only if it is under 1000 ms, else 0. The
	 * off frame uses delay only if it lies strictly between 1000 and 3000 ms, else 1000. For delay
	 * 500 the frames fire at 500, 1000 and 3000; for delay 1500 they fire at 0, 1500 and 3000.
	 */
	public static Timeline createTimeline(Duration delay, Node node, PseudoClass pseudoClass, PseudoClass holdPseudoClass) {
		return new Timeline(
				new KeyFrame(CUTOFF_DELAY.compareTo(delay) > 0
						? delay : NOW_DELAY, event -> {
							node.pseudoClassStateChanged(pseudoClass, true);
							node.pseudoClassStateChanged(holdPseudoClass, true);
						}),
				new KeyFrame(TOTAL_DELAY.compareTo(delay) > 0 && CUTOFF_DELAY.compareTo(delay) < 0
						? delay : CUTOFF_DELAY, event -> {
							node.pseudoClassStateChanged(pseudoClass, false);
							node.pseudoClassStateChanged(holdPseudoClass, true);
						}),
				new KeyFrame(TOTAL_DELAY, event -> {
							node.pseudoClassStateChanged(pseudoClass, false);
							node.pseudoClassStateChanged(holdPseudoClass, false);
						}));
	}

	public ChangeIndicator(Node node, PseudoClass pseudoClass) {
		this(node, pseudoClass, DEFAULT_HOLD_PSEUDO_CLASS);
	}

	public ChangeIndicator(Node node, PseudoClass pseudoClass, PseudoClass holdPseudoClass) {
		this.timeline = ChangeIndicator.createTimeline(NOW_DELAY, node, pseudoClass, holdPseudoClass);
		this.listener = this::onObservableValueChanged;
		this.condListener = (value, oldVal, newVal) -> onConditionChanged(value, oldVal, newVal);
		this.weakListener = new WeakChangeListener<>(this.listener);
		this.weakCondListener = new WeakChangeListener<>(this.condListener);
	}

	public Timeline getTimeline() {
		return this.timeline;
	}

	public boolean isBinded() {
		return Objects.nonNull(this.observable);
	}

	public Optional<ObservableValue<? extends T>> getObservableValue() {
		return Optional.ofNullable(this.observable);
	}

	/**
	 * With no condition bound, every change counts as matching.
	 */
	public boolean isActualCondition() {
		return Objects.nonNull(this.condition) ? this.condition.getValue() : true;
	}

	public Optional<ObservableValue<Boolean>> getCondition() {
		return Optional.ofNullable(this.condition);
	}

	public synchronized void bind(ObservableValue<? extends T> observable) {

		if (isBinded()) {
			unbind();
		}

		this.observable = Objects.requireNonNull(observable);
		this.observable.addListener(this.weakListener);
		// This variant clears any condition, so every non-empty change flashes.
		this.condition = null;
	}

	public synchronized void bind(ObservableValue<? extends T> observable, T value) {

		if (isBinded()) {
			unbind();
		}

		this.observable = Objects.requireNonNull(observable);
		this.observable.addListener(this.weakListener);
		Objects.requireNonNull(value);
		// The condition is true while the observable equals value, and it is recomputed on each
		// change of the observable.
		this.condition = Bindings.createBooleanBinding(() -> Objects.equals(observable.getValue(), value), observable);
		this.condition.addListener(this.condListener);
	}

	public synchronized void bind(ObservableValue<? extends T> observable, ObservableValue<Boolean> condition) {

		if (isBinded()) {
			unbind();
		}

		this.observable = Objects.requireNonNull(observable);
		this.observable.addListener(this.weakListener);
		this.condition = Objects.requireNonNull(condition);
		this.condition.addListener(this.weakCondListener);
	}

	public synchronized void unbind() {

		// Calling unbind when nothing is bound does nothing.
		if (!isBinded()) {
			return;
		}

		this.observable.removeListener(this.weakListener);

		if (Objects.nonNull(this.condition)) {
			// Both listener forms are removed because the value variant registers the strong
			// listener and the condition variant registers the weak one.
			this.condition.removeListener(this.condListener);
			this.condition.removeListener(this.weakCondListener);
		}

		this.observable = null;
		this.condition = null;
	}

	private void onObservableValueChanged(ObservableValue<? extends T> value, T oldVal, T newVal) {

		// An empty string is treated like null. Either of these, or a false condition, skips to
		// the end of the timeline instead of replaying it.
		if (Objects.nonNull(newVal) && !Objects.equals(newVal, "") && isActualCondition()) {
			this.timeline.playFromStart();
		} else {
			this.timeline.jumpTo(this.timeline.getTotalDuration());
		}
	}

	private void onConditionChanged(ObservableValue<? extends Boolean> value, Boolean oldVal, Boolean newVal) {

		// Only a drop to false acts, cutting off a running flash; a change to true waits for the
		// next value change.
		if (!newVal) {
			this.timeline.jumpTo(this.timeline.getTotalDuration());
		}
	}

}
