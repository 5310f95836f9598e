package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * {@link Binding} Wrapper Class. Used by DI framework to inject dependencies on {@link DeviceMetadataService}.
 *
 * @generated
 */
public final class DeviceMetadataService$$InjectAdapter extends Binding<DeviceMetadataService> {
   private Binding<MasterCommunication> master;
   private Binding<AbstractService> supertype;

   public DeviceMetadataService$$InjectAdapter() {
      super("de.dordarix.appl.service.comm.DeviceMetadataService", "members/de.dordarix.appl.service.comm.DeviceMetadataService", false, DeviceMetadataService.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker) {
      master = (Binding<MasterCommunication>) linker.requestBinding("de.dordarix.comm.MasterCommunication", DeviceMetadataService.class, getClass().getClassLoader());
      supertype = (Binding<AbstractService>) linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DeviceMetadataService.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(master);
      injectMembersBindings.add(supertype);
   }

   @Override
   public DeviceMetadataService get() {
      DeviceMetadataService result = new DeviceMetadataService();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(DeviceMetadataService object) {
      object.master = master.get();
      supertype.injectMembers(object);
   }

}
