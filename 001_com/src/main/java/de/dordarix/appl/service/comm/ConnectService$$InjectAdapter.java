package de.dordarix.appl.service.comm;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.util.Set;

/**
 * ConnectService$InjectAdapter
 * <p>
 * Members injector implementation.
 */
public final class ConnectService$$InjectAdapter extends Binding<ConnectService> {
	private Binding<MasterCommunication> master;
	private Binding<AbstractService> supertype;

	public ConnectService$$InjectAdapter() {
		// The members key is the one with the "members/" prefix. The false flag means this binding
		// is not a singleton, so each get() builds a new service.
		super("de.dordarix.appl.service.comm.ConnectService", "members/de.dordarix.appl.service.comm.ConnectService", false, de.dordarix.appl.service.comm.ConnectService.class);
	}

	/**
	 * Attach the service and dependent objects.
	 *
	 * @param linker used to create and proxy bindings for the dependencies.
	 */
	@Override
	public void attach(Linker linker) {
		master = (Binding<MasterCommunication>)linker.requestBinding("de.dordarix.comm.MasterCommunication", ConnectService.class, getClass().getClassLoader());
		// AbstractService is requested by its members key, so its own injected fields get filled.
		// The two flags relax the check that the supertype must declare injections.
		supertype = (Binding<AbstractService>)linker.requestBinding("members/de.dordarix.appl.service.AbstractService", ConnectService.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Add dependencies.
	 *
	 * @param injectableBindings Set of injectable bindings.
	 * @param injectMembersBindings Set of members injection bindings.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> injectMembersBindings) {
		// Both dependencies go into the members set. The injectable set stays empty because the
		// constructor takes no arguments.
		injectMembersBindings.add(master);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Get object instance.
	 *
	 * @return Object instance.
	 */
	@Override
	public de.dordarix.appl.service.comm.ConnectService get() {
		de.dordarix.appl.service.comm.ConnectService result = new de.dordarix.appl.service.comm.ConnectService();
		// The instance comes from the no-argument constructor, so injected fields are still null
		// until this call.
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the dependencies.
	 *
	 * @param object Object instance.
	 */
	@Override
	public void injectMembers(de.dordarix.appl.service.comm.ConnectService object) {
		object.master = master.get();
		// The subclass field is assigned before the supertype fields. Neither step reads the
		// other.
		supertype.injectMembers(object);
	}

}
