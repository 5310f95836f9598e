package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * {@link Binding} Wrapper Class. Used by DI framework to inject dependencies on {@link DeviceIdSwitchService}.
 *
 * @generated
 */
public final class DeviceIdSwitchService$$InjectAdapter extends Binding<DeviceIdSwitchService> {
   private Binding<MasterCommunication> master;
   private Binding<AbstractService> supertype;

   public DeviceIdSwitchService$$InjectAdapter() {
      super("de.dordarix.appl.service.comm.DeviceIdSwitchService", "members/de.dordarix.appl.service.comm.DeviceIdSwitchService", false, DeviceIdSwitchService.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker) {
      master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", DeviceIdSwitchService.class, getClass().getClassLoader());
      supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DeviceIdSwitchService.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(master);
      injectMembersBindings.add(supertype);
   }

   @Override
   public DeviceIdSwitchService get() {
      DeviceIdSwitchService result = new DeviceIdSwitchService();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(DeviceIdSwitchService object) {
      object.master = master.get();
      supertype.injectMembers(object);
   }

}
