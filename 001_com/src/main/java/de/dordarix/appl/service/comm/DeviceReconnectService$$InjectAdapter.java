package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * {@link Binding} Wrapper Class. Used by DI framework to inject dependencies on {@link DeviceReconnectService}.
 *
 * @generated
 */
public final class DeviceReconnectService$$InjectAdapter extends Binding<DeviceReconnectService> {
   private Binding<MasterCommunication> master;
   private Binding<AbstractService> supertype;

   public DeviceReconnectService$$InjectAdapter() {
      super("de.dordarix.appl.service.comm.DeviceReconnectService", "members/de.dordarix.appl.service.comm.DeviceReconnectService", false, DeviceReconnectService.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker) {
      master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", DeviceReconnectService.class, getClass().getClassLoader());
      supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DeviceReconnectService.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(master);
      injectMembersBindings.add(supertype);
   }

   @Override
   public DeviceReconnectService get() {
      DeviceReconnectService result = new DeviceReconnectService();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(DeviceReconnectService object) {
      object.master = master.get();
      supertype.injectMembers(object);
   }

}
