package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.comm.MasterCommunication;

import java.util.Set;

import javafx.concurrent.ScheduledService;

/**
 * Dagger binding that creates {@link de.dordarix.appl.service.comm.StateScheduledService} and injects its members.
 */
public final class StateScheduledService$$InjectAdapter extends Binding<StateScheduledService> {
  private Binding<MasterCommunication> master;
  private Binding<ScheduledService> supertype;

  public StateScheduledService$$InjectAdapter() {
    // false makes this a non-singleton binding, so each get() constructs a new
    // StateScheduledService and injects it.
    super("de.dordarix.appl.service.comm.StateScheduledService", "members/de.dordarix.appl.service.comm.StateScheduledService", false, StateScheduledService.class);
  }

  /**
   * Used internally by Dagger to link the bindings of the dependencies.
   */
  @Override
  public void attach(Linker linker) {
    master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", StateScheduledService.class, getClass().getClassLoader());
    // The supertype here is ScheduledService itself, requested by its "members/" key so any of its
    // injectable members are filled too.
    supertype = (Binding<ScheduledService>) linker.requestBinding("members/javafx.concurrent.ScheduledService", StateScheduledService.class, getClass().getClassLoader(), false, true);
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
  public StateScheduledService get() {
    StateScheduledService result = new StateScheduledService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields of the given instance.
   */
  @Override
  public void injectMembers(StateScheduledService object) {
    // master is package-private so the adapter can assign it. It is set before the superclass
    // members are injected.
    object.master = master.get();
    supertype.injectMembers(object);
  }
}
