package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * Dagger binding that creates {@link de.dordarix.appl.service.comm.ProcessDataOutService} and injects its members.
 */
public final class ProcessDataOutService$$InjectAdapter extends Binding<ProcessDataOutService> {
  private Binding<MasterCommunication> master;
  private Binding<AbstractService> supertype;

  public ProcessDataOutService$$InjectAdapter() {
    // false marks this binding as non-singleton, so each get() returns a freshly injected
    // ProcessDataOutService.
    super("de.dordarix.appl.service.comm.ProcessDataOutService", "members/de.dordarix.appl.service.comm.ProcessDataOutService", false, ProcessDataOutService.class);
  }

  /**
   * Used internally by Dagger to link the bindings of the dependencies.
   */
  @Override
  public void attach(Linker linker) {
    master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", ProcessDataOutService.class, getClass().getClassLoader());
    // The "members/" key for AbstractService lets the superclass's injected fields be filled on
    // the same object.
    supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", ProcessDataOutService.class, getClass().getClassLoader(), false, true);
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
  public ProcessDataOutService get() {
    ProcessDataOutService result = new ProcessDataOutService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields of the given instance.
   */
  @Override
  public void injectMembers(ProcessDataOutService object) {
    // master is package-private so this same-package adapter can assign it directly.
    object.master = master.get();
    // The subclass field is injected first, then AbstractService's members.
    supertype.injectMembers(object);
  }
}
