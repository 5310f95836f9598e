/*
 * Builds JavaFX string bindings that show a value slot's current ISDU or converter exception,
 * recomputed whenever one of those exceptions changes.
 */
package de.dordarix.appl.mixin;

import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.util.Selectable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;

/**
 * Defines operations to simplify the display of {@link ValueSlot}-related exceptions.
 */
public interface ValueSlotErrorMixin extends Selectable, ValueSlot.Mixin, IsduLookupMixin {
  /**
   * Selection is a dependency because it switches the message between short and verbose form.
   */
  default StringBinding createErrorBinding() {
    return Bindings.createStringBinding(
        this::formatErrorMessage,
        new Observable[]{
            isSelectedProperty(),
            isduExceptionProperty(),
            converterExceptionProperty()
        }
    );
  }

  /**
   * Does not depend on selection, since the description is always verbose.
   */
  default StringBinding createErrorDescriptionBinding() {
    return Bindings.createStringBinding(
        () -> getAnyException().map(this::describeGenericException).orElse(""),
        isduExceptionProperty(),
        converterExceptionProperty()
    );
  }

  default String formatErrorMessage() {
    if (!getAnyException().isPresent()) {
      return "";
    }
    return formatGenericException(
        getAnyException().get(),
        isSelected()
    );
  }
}
