package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * Dagger binding that creates {@link de.dordarix.appl.service.comm.IsduRequestService} and injects its members.
 */
public final class IsduRequestService$$InjectAdapter extends Binding<IsduRequestService> {
  private Binding<MasterCommunication> master;
  private Binding<AbstractService> supertype;

  public IsduRequestService$$InjectAdapter() {
    // The third argument false makes this a non-singleton binding, so every get() builds a new
    // service instance.
    super("de.dordarix.appl.service.comm.IsduRequestService", "members/de.dordarix.appl.service.comm.IsduRequestService", false, IsduRequestService.class);
  }

  /**
   * Used internally by Dagger to link the bindings of the dependencies.
   */
  @Override
  public void attach(Linker linker) {
    master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", IsduRequestService.class, getClass().getClassLoader());
    // The supertype is requested by its "members/" key so that AbstractService's own injected
    // fields get filled on the same object.
    supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", IsduRequestService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to identify applicable dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(master);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new instance, injects and returns it.
   */
  @Override
  public IsduRequestService get() {
    IsduRequestService result = new IsduRequestService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields of the given instance.
   */
  @Override
  public void injectMembers(IsduRequestService object) {
    // master is package-private so this adapter, in the same package, can assign it directly.
    object.master = master.get();
    // This class's field is set first, then the superclass members are injected.
    supertype.injectMembers(object);
  }
}
