/*
 * Injects the dependencies of an existing DeviceEntityPanel through Dagger's binding API. attach
 * asks the Linker for one binding per injected field, plus one for the members of
 * AlertBasedComponent. getDependencies reports those same eight bindings so the graph can be
 * checked. injectMembers then copies a value from each binding into the panel's fields and lets
 * the superclass binding fill the inherited ones. attach must run before the other two methods,
 * because until then every binding field is null.
 */
package de.dordarix.appl.component;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.service.IolfwLoadingService;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceEntityPanel$$InjectAdapter extends Binding<DeviceEntityPanel> {
  private Binding<CommunicationAgent> communicationAgent;
  private Binding<Provider<IolfwLoadingService>> iolfwLoadingServiceProvider;
  private Binding<BlobTransferProfilePane.Factory> blobTransferProfilePaneFactory;
  private Binding<Provider<FirmwareUpdateProfilePane.Factory>> firmwareUpdateProfilePaneFactoryProvider;
  private Binding<UserRoleMenuPane.Factory> userRoleMenuPaneFactory;
  private Binding<DeviceEventsPane.Factory> eventsPaneFactory;
  private Binding<DeviceIdSwitchLocalControl.Factory> deviceIdSwitchLocalControlFactory;
  /**
   * Members binding of AlertBasedComponent. It fills the fields the panel inherits and does not
   * build a new object.
   */
  private Binding<AlertBasedComponent> supertype;

  public DeviceEntityPanel$$InjectAdapter() {
    // The null provide key registers this binding only under its members key, so it injects panels
    // that were constructed elsewhere. The false argument marks it as not a singleton.
    super(null, "members/de.dordarix.appl.component.DeviceEntityPanel", false, DeviceEntityPanel.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    communicationAgent = (Binding<CommunicationAgent>) linker.requestBinding("de.dordarix.appl.agent.CommunicationAgent", DeviceEntityPanel.class, getClass().getClassLoader());
    // The key names a Provider, so the panel receives a provider and can obtain
    // IolfwLoadingService instances when it needs them rather than at injection time.
    iolfwLoadingServiceProvider = (Binding<Provider<IolfwLoadingService>>) linker.requestBinding("javax.inject.Provider<de.dordarix.appl.service.IolfwLoadingService>", DeviceEntityPanel.class, getClass().getClassLoader());
    blobTransferProfilePaneFactory = (Binding<BlobTransferProfilePane.Factory>) linker.requestBinding("de.dordarix.appl.component.BlobTransferProfilePane$Factory", DeviceEntityPanel.class, getClass().getClassLoader());
    // Like the IolfwLoadingService entry, this hands the panel a Provider instead of the factory
    // itself.
    firmwareUpdateProfilePaneFactoryProvider = (Binding<Provider<FirmwareUpdateProfilePane.Factory>>) linker.requestBinding("javax.inject.Provider<de.dordarix.appl.component.FirmwareUpdateProfilePane$Factory>", DeviceEntityPanel.class, getClass().getClassLoader());
    userRoleMenuPaneFactory = (Binding<UserRoleMenuPane.Factory>) linker.requestBinding("de.dordarix.appl.component.UserRoleMenuPane$Factory", DeviceEntityPanel.class, getClass().getClassLoader());
    eventsPaneFactory = (Binding<DeviceEventsPane.Factory>) linker.requestBinding("de.dordarix.appl.component.DeviceEventsPane$Factory", DeviceEntityPanel.class, getClass().getClassLoader());
    deviceIdSwitchLocalControlFactory = (Binding<DeviceIdSwitchLocalControl.Factory>) linker.requestBinding("de.dordarix.appl.component.DeviceIdSwitchLocalControl$Factory", DeviceEntityPanel.class, getClass().getClassLoader());
    // The key starts with "members/", so this asks for AlertBasedComponent's field injection, not
    // for an instance of it.
    supertype = (Binding<AlertBasedComponent>) linker.requestBinding("members/de.dordarix.appl.component.AlertBasedComponent", DeviceEntityPanel.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies) {
    // Every binding requested in attach is listed here and nothing goes into injectedBindings, so
    // the linker treats all eight as plain dependencies.
    dependencies.add(communicationAgent);
    dependencies.add(iolfwLoadingServiceProvider);
    dependencies.add(blobTransferProfilePaneFactory);
    dependencies.add(firmwareUpdateProfilePaneFactoryProvider);
    dependencies.add(userRoleMenuPaneFactory);
    dependencies.add(eventsPaneFactory);
    dependencies.add(deviceIdSwitchLocalControlFactory);
    dependencies.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(DeviceEntityPanel object) {
    object.communicationAgent = communicationAgent.get();
    object.iolfwLoadingServiceProvider = iolfwLoadingServiceProvider.get();
    object.blobTransferProfilePaneFactory = blobTransferProfilePaneFactory.get();
    object.firmwareUpdateProfilePaneFactoryProvider = firmwareUpdateProfilePaneFactoryProvider.get();
    object.userRoleMenuPaneFactory = userRoleMenuPaneFactory.get();
    object.eventsPaneFactory = eventsPaneFactory.get();
    object.deviceIdSwitchLocalControlFactory = deviceIdSwitchLocalControlFactory.get();
    // Runs after the panel's own fields are set, so the superclass binding fills the inherited
    // AlertBasedComponent fields on the same object.
    supertype.injectMembers(object);
  }

}
