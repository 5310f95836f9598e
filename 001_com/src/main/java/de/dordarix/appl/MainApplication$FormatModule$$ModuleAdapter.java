/*
 * Registers the FormatModule's five provider bindings with a Dagger 1 object graph and resolves
 * their inputs when the graph is linked. Three named loader bindings each pull a ResourceBundle
 * from the graph and hand it to the module's matching provide method. Two repository bindings in
 * turn pull those named loaders, so building the DeviceEntity repository runs provideIodd101Loader
 * and provideIodd11Loader first. Each adapter's dependency fields stay null until attach runs, so
 * the linker must call attach before get. Keys are plain strings and must match exactly between
 * the binding that provides a value and the one that requests it.
 */
package de.dordarix.appl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.EntityLoaderRepository;

import java.util.ResourceBundle;
import java.util.Set;

public final class MainApplication$FormatModule$$ModuleAdapter extends ModuleAdapter<MainApplication.FormatModule> {
  /**
   * No entry points and no static injections, so the module is reached only through the bindings
   * it contributes.
   */
  private static final String[] INJECTS = { };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  /**
   * Listing ResourcesModule pulls it into any graph built with this module; the ResourceBundle key
   * requested by each loader adapter has to be bound somewhere in that graph.
   */
  private static final Class<?>[] INCLUDES = {
      MainApplication.ResourcesModule.class,
  };

  public MainApplication$FormatModule$$ModuleAdapter() {
    // After the class come entry points, static injections, overrides=false, includes,
    // complete=true and library=true; library exempts these bindings from being reported when
    // nothing uses them, and complete requires every requested key to resolve.
    super(MainApplication.FormatModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true  , true);
  }

  @Override
  public void getBindings(BindingsGroup map, MainApplication.FormatModule module) {
    // Each key joins the @Named qualifier and the full generic type, so a request for an
    // unqualified EntityLoader<DeviceEntity> matches none of the loaders registered here.
    map.contributeProvidesBinding("@javax.inject.Named(\"iodd101\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.DeviceEntity>", new ProvideIodd101LoaderProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"iodd11\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.DeviceEntity>", new ProvideIodd11LoaderProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(\"iolfw10\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.FirmwareEntity>", new ProvideIolfw10LoaderProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.appl.format.EntityLoaderRepository<de.dordarix.appl.domain.DeviceEntity>", new ProvideIoddLoaderRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.appl.format.EntityLoaderRepository<de.dordarix.appl.domain.FirmwareEntity>", new ProvideIolfwLoaderRepositoryProvidesAdapter(module));
  }

  public static final class ProvideIodd101LoaderProvidesAdapter extends ProvidesBinding<EntityLoader<DeviceEntity>> {
    /**
     * The same module object is passed to every adapter in getBindings, so any state the module
     * holds is shared by all five bindings.
     */
    private final MainApplication.FormatModule module;

    private Binding<ResourceBundle> resources;

    public ProvideIodd101LoaderProvidesAdapter(MainApplication.FormatModule module) {
      // Second argument false leaves the binding unscoped, so each get() calls
      // provideIodd101Loader again; setLibrary(true) matches the module-wide library flag.
      super("@javax.inject.Named(\"iodd101\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.DeviceEntity>", false, "de.dordarix.appl.MainApplication.FormatModule", "provideIodd101Loader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Filled in by the linker; requiredBy names FormatModule, so a missing ResourceBundle
      // binding is reported against this module.
      resources = (Binding<ResourceBundle>) linker.requestBinding("java.util.ResourceBundle", MainApplication.FormatModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the bundle binding lets graph validation see this edge; without it a missing or
      // cyclic dependency would go unnoticed until get().
      getBindings.add(resources);
    }
    @Override
    public EntityLoader<DeviceEntity> get() {
      // Fetches the bundle on each call and passes it unchanged; what loader comes back is decided
      // by the module method alone.
      return module.provideIodd101Loader(resources.get());
    }
  }

  public static final class ProvideIodd11LoaderProvidesAdapter extends ProvidesBinding<EntityLoader<DeviceEntity>> {
    private final MainApplication.FormatModule module;

    private Binding<ResourceBundle> resources;

    public ProvideIodd11LoaderProvidesAdapter(MainApplication.FormatModule module) {
      // Same wiring as the iodd101 adapter; only the qualifier and the module method differ.
      super("@javax.inject.Named(\"iodd11\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.DeviceEntity>", false, "de.dordarix.appl.MainApplication.FormatModule", "provideIodd11Loader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      resources = (Binding<ResourceBundle>) linker.requestBinding("java.util.ResourceBundle", MainApplication.FormatModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
    }
    @Override
    public EntityLoader<DeviceEntity> get() {
      return module.provideIodd11Loader(resources.get());
    }
  }

  public static final class ProvideIolfw10LoaderProvidesAdapter extends ProvidesBinding<EntityLoader<FirmwareEntity>> {
    private final MainApplication.FormatModule module;

    private Binding<ResourceBundle> resources;

    public ProvideIolfw10LoaderProvidesAdapter(MainApplication.FormatModule module) {
      // Same shape as the DeviceEntity loaders, but typed for FirmwareEntity under its own
      // qualifier.
      super("@javax.inject.Named(\"iolfw10\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.FirmwareEntity>", false, "de.dordarix.appl.MainApplication.FormatModule", "provideIolfw10Loader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      resources = (Binding<ResourceBundle>) linker.requestBinding("java.util.ResourceBundle", MainApplication.FormatModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
    }
    @Override
    public EntityLoader<FirmwareEntity> get() {
      return module.provideIolfw10Loader(resources.get());
    }
  }

  public static final class ProvideIoddLoaderRepositoryProvidesAdapter extends ProvidesBinding<EntityLoaderRepository<DeviceEntity>> {
    private final MainApplication.FormatModule module;

    private Binding<EntityLoader<DeviceEntity>> iodd101Loader;
    private Binding<EntityLoader<DeviceEntity>> iodd11Loader;

    public ProvideIoddLoaderRepositoryProvidesAdapter(MainApplication.FormatModule module) {
      super("de.dordarix.appl.format.EntityLoaderRepository<de.dordarix.appl.domain.DeviceEntity>", false, "de.dordarix.appl.MainApplication.FormatModule", "provideIoddLoaderRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Both qualifier strings must equal those contributed in getBindings; a single differing
      // character leaves the key unbound and linking fails for this repository.
      iodd101Loader = (Binding<EntityLoader<DeviceEntity>>) linker.requestBinding("@javax.inject.Named(\"iodd101\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.DeviceEntity>", MainApplication.FormatModule.class, getClass().getClassLoader());
      iodd11Loader = (Binding<EntityLoader<DeviceEntity>>) linker.requestBinding("@javax.inject.Named(\"iodd11\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.DeviceEntity>", MainApplication.FormatModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(iodd101Loader);
      getBindings.add(iodd11Loader);
    }
    @Override
    public EntityLoaderRepository<DeviceEntity> get() {
      // Example: one request calls iodd101Loader.get() and iodd11Loader.get(), each fetching the
      // bundle and calling its provide method, then passes the two loaders to the module in that
      // order.
      return module.provideIoddLoaderRepository(iodd101Loader.get(), iodd11Loader.get());
    }
  }

  public static final class ProvideIolfwLoaderRepositoryProvidesAdapter extends ProvidesBinding<EntityLoaderRepository<FirmwareEntity>> {
    private final MainApplication.FormatModule module;

    private Binding<EntityLoader<FirmwareEntity>> iolfw10Loader;

    public ProvideIolfwLoaderRepositoryProvidesAdapter(MainApplication.FormatModule module) {
      super("de.dordarix.appl.format.EntityLoaderRepository<de.dordarix.appl.domain.FirmwareEntity>", false, "de.dordarix.appl.MainApplication.FormatModule", "provideIolfwLoaderRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The repository's only input is the iolfw10 loader binding from this same module.
      iolfw10Loader = (Binding<EntityLoader<FirmwareEntity>>) linker.requestBinding("@javax.inject.Named(\"iolfw10\")/de.dordarix.appl.format.EntityLoader<de.dordarix.appl.domain.FirmwareEntity>", MainApplication.FormatModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(iolfw10Loader);
    }
    @Override
    public EntityLoaderRepository<FirmwareEntity> get() {
      // Unscoped, so every request builds a fresh loader through provideIolfw10Loader before
      // calling the repository method.
      return module.provideIolfwLoaderRepository(iolfw10Loader.get());
    }
  }
}
