package de.dordarix.appl.component;

import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.mixin.ExI18nMixin;
import de.dordarix.appl.settings.Settings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.SetChangeListener;
import javafx.collections.WeakSetChangeListener;
import javafx.css.PseudoClass;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * The base of the UI components: a controller that loads its view from {@code <ClassName>.fxml} beside its class.
 */
public abstract class AbstractComponent implements Settings.Mixin, ExI18nMixin, ResourcesMixin {

    /**
     * Marks a node whose value was just updated.
     */
    public static final PseudoClass SUCCESS_PSEUDO_CLASS = PseudoClass.getPseudoClass("success");

    /**
     * Marks a node whose value just failed.
     */
    public static final PseudoClass FAIL_PSEUDO_CLASS = PseudoClass.getPseudoClass("fail");

    /**
     * The base of the component factories: injected with what every component needs.
     */
    public static class AbstractFactory {

        @Inject
        Provider<FXMLLoader> fxmlLoaderProvider;

        @Inject
        ResourceBundle resources;

        @Inject
        HostServices hostServices;

        @Inject
        Settings settings;

        @Inject
        @Named("custom.variant")
        CustomVariant customVariant;
    }

    @Inject
    Provider<FXMLLoader> fxmlLoaderProvider;

    @Inject
    ResourceBundle resources;

    @Inject
    HostServices hostServices;

    @Inject
    Settings settings;

    @Inject
    @Named("custom.variant")
    CustomVariant customVariant;

    /**
     * The root of the loaded view.
     */
    Parent parent;

    /**
     * Strong references to listeners and bindings that would otherwise be collected.
     */
    private final List<Object> holder = new ArrayList<>();

    /**
     * Creates a component injected by the object graph.
     */
    protected AbstractComponent() {
    }

    /**
     * Creates a component with the injections of its factory.
     *
     * @param factory the factory
     */
    protected AbstractComponent(final AbstractFactory factory) {
        this.fxmlLoaderProvider = factory.fxmlLoaderProvider;
        this.resources = factory.resources;
        this.hostServices = factory.hostServices;
        this.settings = factory.settings;
        this.customVariant = factory.customVariant;
    }

    /**
     * Loads the view, with this component as its controller, then initializes and customizes it.
     *
     * @return the root of the view; its user data is this component
     */
    public Parent load() {
        Class<?> type = getClass();
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }

        final FXMLLoader loader = fxmlLoaderProvider.get();
        loader.setLocation(type.getResource(type.getSimpleName() + ".fxml"));
        loader.setController(this);

        try {
            parent = loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        parent.setUserData(this);
        initialize(resources);
        customize(customVariant);

        return parent;
    }

    /**
     * Initializes the loaded view.
     *
     * @param bundle the resources
     */
    protected void initialize(final ResourceBundle bundle) {
    }

    /**
     * Adapts the loaded view to the application variant.
     *
     * @param customVariant the variant
     */
    protected void customize(final CustomVariant customVariant) {
    }

    public boolean isCustomVariant(final CustomVariant variant) {
        return Objects.equals(customVariant, variant);
    }

    @Override
    public ResourceBundle getResources() {
        return resources;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    /**
     * Keeps a strong reference to the object as long as this component lives.
     *
     * @param object the object
     * @param <T> its type
     * @return the object
     */
    public <T> T hold(final T object) {
        holder.add(object);
        return object;
    }

    /**
     * A change listener that receives the observable in its own type.
     */
    @FunctionalInterface
    public interface Listener<O extends ObservableValue<? extends T>, T> {
        void changed(O observable, T oldValue, T newValue);
    }

    /**
     * A set change listener that receives the change in its own type.
     */
    @FunctionalInterface
    public interface SetListener<C extends SetChangeListener.Change<? extends E>, E> {
        void onChanged(C change);
    }

    /**
     * Wraps a listener into a weak one that lives as long as this component.
     */
    @SuppressWarnings("unchecked")
    public <O extends ObservableValue<? extends T>, T> ChangeListener<T> weak(final Listener<O, T> listener) {
        return new WeakChangeListener<>(hold((observable, oldValue, newValue) -> listener.changed((O) observable, oldValue, newValue)));
    }

    @SuppressWarnings("unchecked")
    public <C extends SetChangeListener.Change<? extends E>, E> SetChangeListener<E> weakSet(final SetListener<C, E> listener) {
        return new WeakSetChangeListener<>(hold(change -> listener.onChanged((C) change)));
    }

    /**
     * @param code the FontAwesome glyph
     * @return a label showing the glyph
     */
    public Label getIconLabel(final String code) {
        final Label label = new Label(code);
        label.getStyleClass().add("icon");
        return label;
    }

    public Label getIconLabel(final String code, final String tooltip) {
        final Label label = getIconLabel(code);
        label.setTooltip(createTooltip(tooltip));
        return label;
    }

    /**
     * @param text the text
     * @return a tooltip with the text, or null if there is none
     */
    public Tooltip createTooltip(final String text) {
        return Objects.isNull(text) || text.isEmpty() ? null : new Tooltip(text);
    }

    public ObjectBinding<Tooltip> createTooltipBinding(final ObservableValue<String> text) {
        return Bindings.createObjectBinding(() -> createTooltip(text.getValue()), text);
    }
}
