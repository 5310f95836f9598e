package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * {@link Binding} Wrapper Class. Used by DI framework to inject dependencies on {@link DisconnectService}.
 *
 * @generated
 */
public final class DisconnectService$$InjectAdapter extends Binding<DisconnectService> {
   private Binding<MasterCommunication> master;
   private Binding<AbstractService> supertype;

   public DisconnectService$$InjectAdapter() {
      super("de.dordarix.appl.service.comm.DisconnectService", "members/de.dordarix.appl.service.comm.DisconnectService", false, DisconnectService.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker) {
      master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", DisconnectService.class, getClass().getClassLoader());
      supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DisconnectService.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(master);
      injectMembersBindings.add(supertype);
   }

   @Override
   public DisconnectService get() {
      DisconnectService result = new DisconnectService();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(DisconnectService object) {
      object.master = master.get();
      supertype.injectMembers(object);
   }

}
