package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * {@link Binding} Wrapper Class. Used by DI framework to inject dependencies on {@link DeviceFirmwareActivateService}.
 *
 * @generated
 */
public final class DeviceFirmwareActivateService$$InjectAdapter extends Binding<DeviceFirmwareActivateService> {
   private Binding<MasterCommunication> master;
   private Binding<AbstractService> supertype;

   public DeviceFirmwareActivateService$$InjectAdapter() {
      super("de.dordarix.appl.service.comm.DeviceFirmwareActivateService", "members/de.dordarix.appl.service.comm.DeviceFirmwareActivateService", false, DeviceFirmwareActivateService.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker) {
      master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", DeviceFirmwareActivateService.class, getClass().getClassLoader());
      supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DeviceFirmwareActivateService.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(master);
      injectMembersBindings.add(supertype);
   }

   @Override
   public DeviceFirmwareActivateService get() {
      DeviceFirmwareActivateService result = new DeviceFirmwareActivateService();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(DeviceFirmwareActivateService object) {
      object.master = master.get();
      supertype.injectMembers(object);
   }

}
