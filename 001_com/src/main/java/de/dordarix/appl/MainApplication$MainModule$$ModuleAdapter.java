/*
 * Registers the MainModule's eighteen provider bindings with a Dagger 1 object graph: JavaFX host
 * services and FXML loader, supported locales, named paths, strings, a URL, an integer limit, the
 * Settings object and the CommunicationAgent. Most adapters take no input and simply forward get()
 * to the module's matching provide method. The FXML loader and notice adapters first pull a
 * ResourceBundle, and the agent adapter pulls a CommunicationAgent.Factory, each resolved by
 * attach before get may run. Only Settings and CommunicationAgent are flagged as singletons. The
 * module also declares MainApplication as an injection target and includes three other modules
 * whose bindings share its graph.
 */
package de.dordarix.appl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.settings.Settings;

import java.net.URL;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.HostServices;
import javafx.fxml.FXMLLoader;

public final class MainApplication$MainModule$$ModuleAdapter extends ModuleAdapter<MainApplication.MainModule> {
  /**
   * Entry point for member injection of MainApplication: the graph can fill the injectable fields
   * of a MainApplication instance, so every key those fields need must resolve from this module or
   * its includes.
   */
  private static final String[] INJECTS = { "members/de.dordarix.appl.MainApplication" };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  /**
   * These includes put their bindings in the same graph; FormatModule also lists ResourcesModule
   * itself, so that module is reached by two paths.
   */
  private static final Class<?>[] INCLUDES = {
      MainApplication.ResourcesModule.class,
      MainApplication.FormatModule.class,
      MainApplication.CommModule.class,
  };

  public MainApplication$MainModule$$ModuleAdapter() {
    // Unlike FormatModule, library is false here, so unused bindings of this module get no
    // exemption; complete is true, so every requested key must resolve within the included
    // modules.
    super(MainApplication.MainModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true  , false);
  }

  @Override
  public void getBindings(BindingsGroup map, MainApplication.MainModule module) {
    // Consumers look bindings up by these exact strings, for example a field annotated
    // @Named("app.limit") of type Integer resolves to the ProvideIoddOpenLimit adapter.
    map.contributeProvidesBinding("javafx.application.HostServices", new ProvideHostServicesProvidesAdapter(module));
    map.contributeProvidesBinding("javafx.fxml.FXMLLoader", new ProvideFXMLLoaderProvidesAdapter(module));
    // The brackets are part of the key, so only a request for Locale[] under this qualifier
    // matches.
    map.contributeProvidesBinding("@javax.inject.Named(\"i18n.supported\")/java.util.Locale[]", new ProvideSupportedLocalesProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"path.settings\")/java.nio.file.Path", new ProvideSettingsPathProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"path.errors\")/java.nio.file.Path", new ProvideErrorsPathProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"custom.variant\")/de.dordarix.appl.custom.CustomVariant", new ProvideCustomizationsProvidesAdapter(module));
    // Six String bindings and four Path bindings differ only by their @Named text, so an injection
    // point without the exact qualifier gets none of them.
    map.contributeProvidesBinding("@javax.inject.Named(\"app.version\")/java.lang.String", new ProvideCurrentVersionProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.notice\")/java.nio.file.Path", new ProvideNoticeProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.update.path\")/java.nio.file.Path", new ProvideFirmwareUpdatePathProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.update.cmd\")/java.lang.String", new ProvideFirmwareUpdateCommandProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.update.ver\")/java.lang.String", new ProvideFirmwareUpdateVersionProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.check\")/java.net.URL", new ProvideCheckVersionUrlProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.ioddarchive\")/java.lang.String", new ProvideIoddArchiveUrlFormatProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.ioddfinder\")/java.lang.String", new ProvideIoddFinderHomepageProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.key\")/java.lang.String", new ProvideIoddArchiveAccessKeyProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"app.limit\")/java.lang.Integer", new ProvideIoddOpenLimitProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.appl.settings.Settings", new ProvideSettingsProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.appl.agent.CommunicationAgent", new ProvideCommunicationAgentProvidesAdapter(module));
  }

  public static final class ProvideHostServicesProvidesAdapter extends ProvidesBinding<HostServices> {
    /**
     * Every adapter receives the same module object from getBindings, so state kept by the module
     * is shared across all eighteen bindings.
     */
    private final MainApplication.MainModule module;

    /**
     * No attach or getDependencies override: the binding has no inputs, and get() just calls
     * provideHostServices on each request.
     */
    public ProvideHostServicesProvidesAdapter(MainApplication.MainModule module) {
      super("javafx.application.HostServices", false, "de.dordarix.appl.MainApplication.MainModule", "provideHostServices");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public HostServices get() {
      return module.provideHostServices();
    }
  }

  public static final class ProvideFXMLLoaderProvidesAdapter extends ProvidesBinding<FXMLLoader> {
    private final MainApplication.MainModule module;

    private Binding<ResourceBundle> resources;

    public ProvideFXMLLoaderProvidesAdapter(MainApplication.MainModule module) {
      super("javafx.fxml.FXMLLoader", false, "de.dordarix.appl.MainApplication.MainModule", "provideFXMLLoader");
      this.module = module;
      // Second argument to super is false, so the binding is unscoped and each get() calls
      // provideFXMLLoader again.
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // requiredBy is MainModule here, so a missing ResourceBundle binding is reported against
      // this module even though FormatModule adapters request the same key.
      resources = (Binding<ResourceBundle>) linker.requestBinding("java.util.ResourceBundle", MainApplication.MainModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the bundle as a dependency lets validation catch a missing or cyclic binding
      // before get() runs.
      getBindings.add(resources);
    }
    @Override
    public FXMLLoader get() {
      // Fetches the bundle each time and forwards it; whether the loader is fresh depends on the
      // module method, not on this adapter.
      return module.provideFXMLLoader(resources.get());
    }
  }

  public static final class ProvideSupportedLocalesProvidesAdapter extends ProvidesBinding<Locale[]> {
    private final MainApplication.MainModule module;

    public ProvideSupportedLocalesProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"i18n.supported\")/java.util.Locale[]", false, "de.dordarix.appl.MainApplication.MainModule", "provideSupportedLocales");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Locale[] get() {
      return module.provideSupportedLocales();
    }
  }

  public static final class ProvideSettingsPathProvidesAdapter extends ProvidesBinding<Path> {
    private final MainApplication.MainModule module;

    public ProvideSettingsPathProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"path.settings\")/java.nio.file.Path", false, "de.dordarix.appl.MainApplication.MainModule", "provideSettingsPath");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Path get() {
      // Paths are obtained from the module on every request, with nothing cached here.
      return module.provideSettingsPath();
    }
  }

  public static final class ProvideErrorsPathProvidesAdapter extends ProvidesBinding<Path> {
    private final MainApplication.MainModule module;

    public ProvideErrorsPathProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"path.errors\")/java.nio.file.Path", false, "de.dordarix.appl.MainApplication.MainModule", "provideErrorsPath");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Path get() {
      return module.provideErrorsPath();
    }
  }

  public static final class ProvideCustomizationsProvidesAdapter extends ProvidesBinding<CustomVariant> {
    private final MainApplication.MainModule module;

    public ProvideCustomizationsProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"custom.variant\")/de.dordarix.appl.custom.CustomVariant", false, "de.dordarix.appl.MainApplication.MainModule", "provideCustomizations");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public CustomVariant get() {
      return module.provideCustomizations();
    }
  }

  public static final class ProvideCurrentVersionProvidesAdapter extends ProvidesBinding<String> {
    private final MainApplication.MainModule module;

    public ProvideCurrentVersionProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.version\")/java.lang.String", false, "de.dordarix.appl.MainApplication.MainModule", "provideCurrentVersion");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideCurrentVersion();
    }
  }

  public static final class ProvideNoticeProvidesAdapter extends ProvidesBinding<Path> {
    private final MainApplication.MainModule module;

    private Binding<ResourceBundle> resources;

    public ProvideNoticeProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.notice\")/java.nio.file.Path", false, "de.dordarix.appl.MainApplication.MainModule", "provideNotice");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // Same ResourceBundle key as the FXML loader adapter, resolved separately for this binding.
      resources = (Binding<ResourceBundle>) linker.requestBinding("java.util.ResourceBundle", MainApplication.MainModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
    }
    @Override
    public Path get() {
      // The bundle is the only input to provideNotice and is fetched afresh on each get(), as the
      // binding is unscoped.
      return module.provideNotice(resources.get());
    }
  }

  public static final class ProvideFirmwareUpdatePathProvidesAdapter extends ProvidesBinding<Path> {
    private final MainApplication.MainModule module;

    public ProvideFirmwareUpdatePathProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.update.path\")/java.nio.file.Path", false, "de.dordarix.appl.MainApplication.MainModule", "provideFirmwareUpdatePath");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Path get() {
      return module.provideFirmwareUpdatePath();
    }
  }

  public static final class ProvideFirmwareUpdateCommandProvidesAdapter extends ProvidesBinding<String> {
    private final MainApplication.MainModule module;

    public ProvideFirmwareUpdateCommandProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.update.cmd\")/java.lang.String", false, "de.dordarix.appl.MainApplication.MainModule", "provideFirmwareUpdateCommand");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideFirmwareUpdateCommand();
    }
  }

  public static final class ProvideFirmwareUpdateVersionProvidesAdapter extends ProvidesBinding<String> {
    private final MainApplication.MainModule module;

    public ProvideFirmwareUpdateVersionProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.update.ver\")/java.lang.String", false, "de.dordarix.appl.MainApplication.MainModule", "provideFirmwareUpdateVersion");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      // Like the other String providers, the value is returned as the module gives it, with no
      // parsing or checking here.
      return module.provideFirmwareUpdateVersion();
    }
  }

  public static final class ProvideCheckVersionUrlProvidesAdapter extends ProvidesBinding<URL> {
    private final MainApplication.MainModule module;

    public ProvideCheckVersionUrlProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.check\")/java.net.URL", false, "de.dordarix.appl.MainApplication.MainModule", "provideCheckVersionUrl");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public URL get() {
      return module.provideCheckVersionUrl();
    }
  }

  public static final class ProvideIoddArchiveUrlFormatProvidesAdapter extends ProvidesBinding<String> {
    private final MainApplication.MainModule module;

    public ProvideIoddArchiveUrlFormatProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.ioddarchive\")/java.lang.String", false, "de.dordarix.appl.MainApplication.MainModule", "provideIoddArchiveUrlFormat");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideIoddArchiveUrlFormat();
    }
  }

  public static final class ProvideIoddFinderHomepageProvidesAdapter extends ProvidesBinding<String> {
    private final MainApplication.MainModule module;

    public ProvideIoddFinderHomepageProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.ioddfinder\")/java.lang.String", false, "de.dordarix.appl.MainApplication.MainModule", "provideIoddFinderHomepage");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideIoddFinderHomepage();
    }
  }

  public static final class ProvideIoddArchiveAccessKeyProvidesAdapter extends ProvidesBinding<String> {
    private final MainApplication.MainModule module;

    public ProvideIoddArchiveAccessKeyProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.key\")/java.lang.String", false, "de.dordarix.appl.MainApplication.MainModule", "provideIoddArchiveAccessKey");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideIoddArchiveAccessKey();
    }
  }

  public static final class ProvideIoddOpenLimitProvidesAdapter extends ProvidesBinding<Integer> {
    private final MainApplication.MainModule module;

    public ProvideIoddOpenLimitProvidesAdapter(MainApplication.MainModule module) {
      super("@javax.inject.Named(\"app.limit\")/java.lang.Integer", false, "de.dordarix.appl.MainApplication.MainModule", "provideIoddOpenLimit");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Integer get() {
      // Declared as Integer, so the key names java.lang.Integer and an int-typed injection point
      // would not match it.
      return module.provideIoddOpenLimit();
    }
  }

  /**
   * Provides singleton bindings.
   */
  public static final class ProvideSettingsProvidesAdapter extends ProvidesBinding<Settings> {
    private final MainApplication.MainModule module;

    public ProvideSettingsProvidesAdapter(MainApplication.MainModule module) {
      // True marks Settings as a singleton, so provideSettings runs at most once per graph and
      // every consumer shares that one instance.
      super("de.dordarix.appl.settings.Settings", true, "de.dordarix.appl.MainApplication.MainModule", "provideSettings");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Settings get() {
      return module.provideSettings();
    }
  }

  /**
   * Provides singleton bindings.
   */
  public static final class ProvideCommunicationAgentProvidesAdapter extends ProvidesBinding<CommunicationAgent> {
    private final MainApplication.MainModule module;

    /**
     * Set by attach; until then it is null, so get() before linking would fail.
     */
    private Binding<CommunicationAgent.Factory> factory;

    public ProvideCommunicationAgentProvidesAdapter(MainApplication.MainModule module) {
      // Also a singleton: the factory is fetched and provideCommunicationAgent called only on the
      // first request, and later requests return the same agent.
      super("de.dordarix.appl.agent.CommunicationAgent", true, "de.dordarix.appl.MainApplication.MainModule", "provideCommunicationAgent");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // The nested Factory is keyed by its binary name with a dollar sign, which must match the
      // key under which the factory binding is registered.
      factory = (Binding<CommunicationAgent.Factory>) linker.requestBinding("de.dordarix.appl.agent.CommunicationAgent$Factory", MainApplication.MainModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // This edge shows validation that the agent depends on the factory, so a missing factory
      // binding surfaces at link time.
      getBindings.add(factory);
    }
    @Override
    public CommunicationAgent get() {
      // The factory instance is handed to the module, which builds the agent from it; the adapter
      // adds nothing of its own.
      return module.provideCommunicationAgent(factory.get());
    }
  }
}
