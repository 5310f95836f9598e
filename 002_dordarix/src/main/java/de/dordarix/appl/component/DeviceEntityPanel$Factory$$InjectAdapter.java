/*
 * Builds DeviceEntityPanel.Factory objects and injects them through Dagger's binding API. attach
 * resolves a binding for each of the factory's seven injected fields and for the members of
 * AlertBasedComponent.AbstractFactory. getDependencies reports the same eight bindings. get
 * constructs a factory with its no-argument constructor and hands it to injectMembers, which fills
 * the factory's own fields and then the inherited ones. The factory receives the same seven
 * services that the panel's own adapter injects. attach must be called before get or
 * injectMembers, because the binding fields stay null until then.
 */
package de.dordarix.appl.component;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.service.IolfwLoadingService;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceEntityPanel$Factory$$InjectAdapter extends Binding<DeviceEntityPanel.Factory> {
  private Binding<CommunicationAgent> communicationAgent;
  private Binding<DeviceIdSwitchLocalControl.Factory> deviceIdSwitchLocalControlFactory;
  private Binding<Provider<IolfwLoadingService>> iolfwLoadingServiceProvider;
  private Binding<BlobTransferProfilePane.Factory> blobTransferProfilePaneFactory;
  private Binding<Provider<FirmwareUpdateProfilePane.Factory>> firmwareUpdateProfilePaneFactoryProvider;
  private Binding<UserRoleMenuPane.Factory> userRoleMenuPaneFactory;
  private Binding<DeviceEventsPane.Factory> eventsPaneFactory;
  private Binding<AlertBasedComponent.AbstractFactory> supertype;

  public DeviceEntityPanel$Factory$$InjectAdapter() {
    // Unlike the panel's adapter, a provide key is given here, so other classes can have this
    // factory injected. The false argument marks it as not a singleton.
    super("de.dordarix.appl.component.DeviceEntityPanel$Factory", "members/de.dordarix.appl.component.DeviceEntityPanel$Factory", false, DeviceEntityPanel.Factory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    communicationAgent = (Binding<CommunicationAgent>) linker.requestBinding("de.dordarix.appl.agent.CommunicationAgent", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    deviceIdSwitchLocalControlFactory = (Binding<DeviceIdSwitchLocalControl.Factory>) linker.requestBinding("de.dordarix.appl.component.DeviceIdSwitchLocalControl$Factory", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    // Requested as a Provider, so the factory stores a provider rather than a service instance.
    iolfwLoadingServiceProvider = (Binding<Provider<IolfwLoadingService>>) linker.requestBinding("javax.inject.Provider<de.dordarix.appl.service.IolfwLoadingService>", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    blobTransferProfilePaneFactory = (Binding<BlobTransferProfilePane.Factory>) linker.requestBinding("de.dordarix.appl.component.BlobTransferProfilePane$Factory", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    firmwareUpdateProfilePaneFactoryProvider = (Binding<Provider<FirmwareUpdateProfilePane.Factory>>) linker.requestBinding("javax.inject.Provider<de.dordarix.appl.component.FirmwareUpdateProfilePane$Factory>", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    userRoleMenuPaneFactory = (Binding<UserRoleMenuPane.Factory>) linker.requestBinding("de.dordarix.appl.component.UserRoleMenuPane$Factory", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    eventsPaneFactory = (Binding<DeviceEventsPane.Factory>) linker.requestBinding("de.dordarix.appl.component.DeviceEventsPane$Factory", DeviceEntityPanel.Factory.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of the AbstractFactory part; the factory
    // object itself comes from get.
    supertype = (Binding<AlertBasedComponent.AbstractFactory>) linker.requestBinding("members/de.dordarix.appl.component.AlertBasedComponent$AbstractFactory", DeviceEntityPanel.Factory.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies) {
    // Lists every binding from attach and leaves injectedBindings empty, so the linker must
    // resolve all eight before this binding can be used.
    dependencies.add(communicationAgent);
    dependencies.add(deviceIdSwitchLocalControlFactory);
    dependencies.add(iolfwLoadingServiceProvider);
    dependencies.add(blobTransferProfilePaneFactory);
    dependencies.add(firmwareUpdateProfilePaneFactoryProvider);
    dependencies.add(userRoleMenuPaneFactory);
    dependencies.add(eventsPaneFactory);
    dependencies.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DeviceEntityPanel.Factory get() {
    // Creates a new factory on every call to get, since nothing here caches the result.
    DeviceEntityPanel.Factory result = new DeviceEntityPanel.Factory();
    // Injection happens before the factory is returned, so callers never receive it with unset
    // fields.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(DeviceEntityPanel.Factory object) {
    object.communicationAgent = communicationAgent.get();
    object.deviceIdSwitchLocalControlFactory = deviceIdSwitchLocalControlFactory.get();
    object.iolfwLoadingServiceProvider = iolfwLoadingServiceProvider.get();
    object.blobTransferProfilePaneFactory = blobTransferProfilePaneFactory.get();
    object.firmwareUpdateProfilePaneFactoryProvider = firmwareUpdateProfilePaneFactoryProvider.get();
    object.userRoleMenuPaneFactory = userRoleMenuPaneFactory.get();
    object.eventsPaneFactory = eventsPaneFactory.get();
    // Called last, so the AbstractFactory part of the same object is filled after the subclass
    // fields.
    supertype.injectMembers(object);
  }

}
