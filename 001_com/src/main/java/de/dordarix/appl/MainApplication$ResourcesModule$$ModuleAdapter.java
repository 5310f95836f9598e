/*
 * Registers the two provider methods of MainApplication.ResourcesModule with Dagger's object
 * graph, under keys that are fully qualified type names. The MultiResourceBundle binding calls the
 * module directly. The ResourceBundle binding asks the Linker for the MultiResourceBundle binding
 * in attach, then passes its value to provideResourceBundle on every get, so attach has to run
 * before get.
 */
package de.dordarix.appl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

public final class MainApplication$ResourcesModule$$ModuleAdapter extends ModuleAdapter<MainApplication.ResourcesModule> {
  private static final String[] INJECTS = {

  };
  private static final Class<?>[] STATIC_INJECTIONS = {

  };
  private static final Class<?>[] INCLUDES = {

  };

  /**
   * The injects, static-injection and includes arrays are empty, so this module names no entry
   * points of its own and pulls in no other modules.
   */
  public MainApplication$ResourcesModule$$ModuleAdapter() {
    super(MainApplication.ResourcesModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public MainApplication.ResourcesModule newModule() {
    return new MainApplication.ResourcesModule();
  }

  @Override
  public void getBindings(BindingsGroup map, MainApplication.ResourcesModule module) {
    // These key strings must match, character for character, the keys other adapters pass to
    // requestBinding; a mismatch leaves the dependency unresolved when the graph is linked.
    map.contributeProvidesBinding("de.dordarix.appl.util.MultiResourceBundle", new ProvideMultiResourceBundleProvidesAdapter(module));
    map.contributeProvidesBinding("java.util.ResourceBundle", new ProvideResourceBundleProvidesAdapter(module));
  }

  public static final class ProvideMultiResourceBundleProvidesAdapter extends ProvidesBinding<de.dordarix.appl.util.MultiResourceBundle> {
    private final MainApplication.ResourcesModule module;

    public ProvideMultiResourceBundleProvidesAdapter(MainApplication.ResourcesModule module) {
      // The true argument marks this binding as a singleton; the ResourceBundle binding below
      // passes false.
      super("de.dordarix.appl.util.MultiResourceBundle", true, "de.dordarix.appl.MainApplication.ResourcesModule", "provideMultiResourceBundle");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public de.dordarix.appl.util.MultiResourceBundle get() {
      return module.provideMultiResourceBundle();
    }

  }

  public static final class ProvideResourceBundleProvidesAdapter extends ProvidesBinding<java.util.ResourceBundle> {
    private final MainApplication.ResourcesModule module;

    /**
     * Null until attach runs, and get dereferences it.
     */
    private Binding<de.dordarix.appl.util.MultiResourceBundle> resources;

    public ProvideResourceBundleProvidesAdapter(MainApplication.ResourcesModule module) {
      super("java.util.ResourceBundle", false, "de.dordarix.appl.MainApplication.ResourcesModule", "provideResourceBundle");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      resources = (Binding<de.dordarix.appl.util.MultiResourceBundle>) linker.requestBinding("de.dordarix.appl.util.MultiResourceBundle", MainApplication.ResourcesModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(java.util.Set<Binding<?>> get, java.util.Set<Binding<?>> injectMembers) {
      get.add(resources);
    }

    @Override
    public java.util.ResourceBundle get() {
      return module.provideResourceBundle(resources.get());
    }

  }

}
