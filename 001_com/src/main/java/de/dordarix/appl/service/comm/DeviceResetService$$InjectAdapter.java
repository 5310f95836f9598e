package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * {@link Binding} Wrapper Class. Used by DI framework to inject dependencies on {@link DeviceResetService}.
 *
 * @generated
 */
public final class DeviceResetService$$InjectAdapter extends Binding<DeviceResetService> {
   private Binding<MasterCommunication> master;
   private Binding<AbstractService> supertype;

   public DeviceResetService$$InjectAdapter() {
      super("de.dordarix.appl.service.comm.DeviceResetService", "members/de.dordarix.appl.service.comm.DeviceResetService", false, DeviceResetService.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker) {
      master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", DeviceResetService.class, getClass().getClassLoader());
      supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DeviceResetService.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(master);
      injectMembersBindings.add(supertype);
   }

   @Override
   public DeviceResetService get() {
      DeviceResetService result = new DeviceResetService();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(DeviceResetService object) {
      object.master = master.get();
      supertype.injectMembers(object);
   }

}
