package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * DeviceBootModeUnlockService$InjectAdapter
 * <p>
 * Members injector implementation.
 */
public final class DeviceBootModeUnlockService$$InjectAdapter extends Binding<DeviceBootModeUnlockService> {
	private Binding<MasterCommunication> master;
	private Binding<AbstractService> supertype;

	public DeviceBootModeUnlockService$$InjectAdapter() {
		// The false flag means not a singleton. Each get() creates a separate service, so password
		// and feedback are never shared.
		super("de.dordarix.appl.service.comm.DeviceBootModeUnlockService", "members/de.dordarix.appl.service.comm.DeviceBootModeUnlockService", false, de.dordarix.appl.service.comm.DeviceBootModeUnlockService.class);
	}

	/**
	 * Attach the service and dependent objects.
	 *
	 * @param linker used to create and proxy bindings for the dependencies.
	 */
	@Override
	public void attach(Linker linker) {
		master = (Binding<MasterCommunication>)linker.requestBinding("de.dordarix.comm.MasterCommunication", DeviceBootModeUnlockService.class, getClass().getClassLoader());
		// Requesting AbstractService's members binding makes its injected fields get filled too.
		supertype = (Binding<AbstractService>)linker.requestBinding("members/de.dordarix.appl.service.AbstractService", DeviceBootModeUnlockService.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Add dependencies.
	 *
	 * @param injectableBindings Set of injectable bindings.
	 * @param injectMembersBindings Set of members injection bindings.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> injectMembersBindings) {
		// The constructor takes no dependencies, so both go into the members set.
		injectMembersBindings.add(master);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Get object instance.
	 *
	 * @return Object instance.
	 */
	@Override
	public de.dordarix.appl.service.comm.DeviceBootModeUnlockService get() {
		de.dordarix.appl.service.comm.DeviceBootModeUnlockService result = new de.dordarix.appl.service.comm.DeviceBootModeUnlockService();
		// Injection must complete here, because the mixin and the task use master.
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the dependencies.
	 *
	 * @param object Object instance.
	 */
	@Override
	public void injectMembers(de.dordarix.appl.service.comm.DeviceBootModeUnlockService object) {
		object.master = master.get();
		// The own field is set first, then the inherited ones.
		supertype.injectMembers(object);
	}

}
