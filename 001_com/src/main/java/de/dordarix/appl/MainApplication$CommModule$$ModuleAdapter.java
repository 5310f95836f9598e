/*
 * Registers the four provider methods of CommModule with a Dagger 1 bindings group, each under the
 * string key of its return type. Every nested adapter holds the module instance and forwards get
 * to the matching module method. The adapters whose method takes a parameter first resolve that
 * parameter's binding in attach and report it from getDependencies. The resulting chain is the
 * port repository feeding the IqProtocol, which in turn feeds MasterCommunication, while
 * DataChannel stands alone.
 */
package de.dordarix.appl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.io.IoProvider;
import de.dordarix.comm.iq.IqProtocol;

import java.util.Set;

public final class MainApplication$CommModule$$ModuleAdapter extends ModuleAdapter<MainApplication.CommModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MainApplication$CommModule$$ModuleAdapter() {
    // The module lists no entry points, static injections or included modules. The false flag
    // means it overrides nothing, and the two true flags mark it complete and library.
    super(MainApplication.CommModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public MainApplication.CommModule newModule() {
    return new MainApplication.CommModule();
  }

  @Override
  public void getBindings(BindingsGroup map, MainApplication.CommModule module) {
    // These keys must equal the ones other bindings request, such as the repository key in
    // ProvideCommunicationProvidesAdapter. A nested type is written with a dollar sign, as in
    // IoProvider$Repository.
    map.contributeProvidesBinding("de.dordarix.appl.comm.DataChannel", new ProvideDataChannelProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.comm.io.IoProvider$Repository", new ProvideIoRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.comm.iq.IqProtocol", new ProvideCommunicationProvidesAdapter(module));
    map.contributeProvidesBinding("de.dordarix.comm.MasterCommunication", new ProvideMasterCommunicationProvidesAdapter(module));
  }

  public static final class ProvideDataChannelProvidesAdapter extends ProvidesBinding<DataChannel> {
    private final MainApplication.CommModule module;

    public ProvideDataChannelProvidesAdapter(MainApplication.CommModule module) {
      // The true flag makes the binding a singleton, matching @Singleton on the module method. The
      // class and method names identify the source method. setLibrary marks the binding as library
      // code, so it is not reported if nothing uses it.
      super("de.dordarix.appl.comm.DataChannel", true, "de.dordarix.appl.MainApplication.CommModule", "provideDataChannel");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DataChannel get() {
      return module.provideDataChannel();
    }
  }

  public static final class ProvideIoRepositoryProvidesAdapter extends ProvidesBinding<IoProvider.Repository> {
    private final MainApplication.CommModule module;

    public ProvideIoRepositoryProvidesAdapter(MainApplication.CommModule module) {
      super("de.dordarix.comm.io.IoProvider$Repository", true, "de.dordarix.appl.MainApplication.CommModule", "provideIoRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public IoProvider.Repository get() {
      return module.provideIoRepository();
    }
  }

  public static final class ProvideCommunicationProvidesAdapter extends ProvidesBinding<IqProtocol> {
    private final MainApplication.CommModule module;
    private Binding<IoProvider.Repository> repository;

    public ProvideCommunicationProvidesAdapter(MainApplication.CommModule module) {
      super("de.dordarix.comm.iq.IqProtocol", true, "de.dordarix.appl.MainApplication.CommModule", "provideCommunication");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // The repository binding is looked up only here, so get must not run before the linker has
      // attached this adapter.
      repository = (Binding<IoProvider.Repository>) linker.requestBinding("de.dordarix.comm.io.IoProvider$Repository", MainApplication.CommModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // The repository is an argument to the provider method, not a member to inject, so it
      // belongs in the first set.
      getBindings.add(repository);
    }

    @Override
    public IqProtocol get() {
      // Each call passes whatever the repository binding yields now to the module method. Both
      // bindings are declared singleton, so the graph holds one protocol over one repository.
      return module.provideCommunication(repository.get());
    }
  }

  public static final class ProvideMasterCommunicationProvidesAdapter extends ProvidesBinding<MasterCommunication> {
    private final MainApplication.CommModule module;
    private Binding<IqProtocol> protocol;

    public ProvideMasterCommunicationProvidesAdapter(MainApplication.CommModule module) {
      super("de.dordarix.comm.MasterCommunication", true, "de.dordarix.appl.MainApplication.CommModule", "provideMasterCommunication");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // Requests the IqProtocol key that ProvideCommunicationProvidesAdapter registers, which ties
      // MasterCommunication to that protocol binding.
      protocol = (Binding<IqProtocol>) linker.requestBinding("de.dordarix.comm.iq.IqProtocol", MainApplication.CommModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(protocol);
    }

    @Override
    public MasterCommunication get() {
      // The protocol is resolved from its binding at call time, so a protocol provision may run
      // here if none has been made yet.
      return module.provideMasterCommunication(protocol.get());
    }
  }
}
