/*
 * Builds CommunicationAgent.Factory objects for Dagger by field injection. attach asks the Linker
 * for one binding per dependency, sixteen in all. getDependencies reports every one of them as a
 * members-injection dependency. get creates a factory with its no-argument constructor and fills
 * each field through injectMembers. The bindings live in fields set during attach, so attach has
 * to run before getDependencies, get or injectMembers, or those methods meet null bindings.
 * Nothing is cached here, so each get returns a new factory holding whatever the linked bindings
 * yield at that moment.
 */
package de.dordarix.appl.agent;

import dagger.internal.Binding;
import dagger.internal.Linker;

public final class CommunicationAgent$Factory$$InjectAdapter extends Binding<de.dordarix.appl.agent.CommunicationAgent.Factory> {
  /**
   * One binding per Factory field, each set by attach; every name here matches the Factory field
   * it fills in injectMembers.
   */
  private Binding<de.dordarix.appl.comm.DataChannel> dataChannel;
  private Binding<de.dordarix.appl.service.comm.ConnectService> connectService;
  private Binding<de.dordarix.appl.service.comm.DisconnectService> disconnectService;
  private Binding<de.dordarix.appl.service.comm.DataStorageSwitchService> dataStorageSwitchService;
  private Binding<de.dordarix.appl.service.comm.DeviceIdSwitchService> deviceIdSwitchService;
  private Binding<de.dordarix.appl.service.comm.DataStorageStateService> dataStorageStateService;
  private Binding<de.dordarix.appl.service.comm.StateScheduledService> stateScheduledService;
  private Binding<de.dordarix.appl.service.comm.DeviceReconnectService> deviceReconnectService;
  private Binding<de.dordarix.appl.service.comm.DeviceMetadataService> deviceMetadataService;
  private Binding<de.dordarix.appl.service.comm.DeviceResetService> deviceResetService;
  private Binding<de.dordarix.appl.service.comm.DeviceBootModeUnlockService> deviceBootModeUnlockService;
  private Binding<de.dordarix.appl.service.comm.DeviceBlobTransferService> deviceFirmwareUploadService;
  private Binding<de.dordarix.appl.service.comm.DeviceFirmwareActivateService> deviceFirmwareActivateService;
  private Binding<de.dordarix.appl.service.comm.DeviceBlobTransferService> deviceBlobTransferService;
  private Binding<de.dordarix.appl.service.comm.ProcessDataOutService> processDataOutService;
  private Binding<de.dordarix.appl.service.comm.IsduRequestService> isduRequestService;

  public CommunicationAgent$Factory$$InjectAdapter() {
    // The first key names the provided type, and the second, with the members/ prefix, names its
    // members injection. false leaves this binding unscoped, so the graph keeps no single shared
    // Factory, and the class argument records which type required the binding.
    super("de.dordarix.appl.agent.CommunicationAgent$Factory", "members/de.dordarix.appl.agent.CommunicationAgent$Factory", false, de.dordarix.appl.agent.CommunicationAgent.Factory.class);
  }

  /**
   * The casts are unchecked because requestBinding returns Binding<?>; the declared type is backed
   * only by the key string naming that same type. Each request passes Factory.class as the
   * requiring class, along with this adapter's class loader.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    dataChannel = (Binding<de.dordarix.appl.comm.DataChannel>) linker.requestBinding("de.dordarix.appl.comm.DataChannel", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    connectService = (Binding<de.dordarix.appl.service.comm.ConnectService>) linker.requestBinding("de.dordarix.appl.service.comm.ConnectService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    disconnectService = (Binding<de.dordarix.appl.service.comm.DisconnectService>) linker.requestBinding("de.dordarix.appl.service.comm.DisconnectService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    dataStorageSwitchService = (Binding<de.dordarix.appl.service.comm.DataStorageSwitchService>) linker.requestBinding("de.dordarix.appl.service.comm.DataStorageSwitchService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceIdSwitchService = (Binding<de.dordarix.appl.service.comm.DeviceIdSwitchService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceIdSwitchService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    dataStorageStateService = (Binding<de.dordarix.appl.service.comm.DataStorageStateService>) linker.requestBinding("de.dordarix.appl.service.comm.DataStorageStateService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    stateScheduledService = (Binding<de.dordarix.appl.service.comm.StateScheduledService>) linker.requestBinding("de.dordarix.appl.service.comm.StateScheduledService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceReconnectService = (Binding<de.dordarix.appl.service.comm.DeviceReconnectService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceReconnectService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceMetadataService = (Binding<de.dordarix.appl.service.comm.DeviceMetadataService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceMetadataService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceResetService = (Binding<de.dordarix.appl.service.comm.DeviceResetService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceResetService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceBootModeUnlockService = (Binding<de.dordarix.appl.service.comm.DeviceBootModeUnlockService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceBootModeUnlockService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    // This requests the DeviceBlobTransferService key a second time, so this field and
    // deviceBlobTransferService are both resolved from that one key.
    deviceFirmwareUploadService = (Binding<de.dordarix.appl.service.comm.DeviceBlobTransferService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceBlobTransferService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceFirmwareActivateService = (Binding<de.dordarix.appl.service.comm.DeviceFirmwareActivateService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceFirmwareActivateService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    deviceBlobTransferService = (Binding<de.dordarix.appl.service.comm.DeviceBlobTransferService>) linker.requestBinding("de.dordarix.appl.service.comm.DeviceBlobTransferService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    processDataOutService = (Binding<de.dordarix.appl.service.comm.ProcessDataOutService>) linker.requestBinding("de.dordarix.appl.service.comm.ProcessDataOutService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
    isduRequestService = (Binding<de.dordarix.appl.service.comm.IsduRequestService>) linker.requestBinding("de.dordarix.appl.service.comm.IsduRequestService", de.dordarix.appl.agent.CommunicationAgent.Factory.class, getClass().getClassLoader());
  }

  /**
   * Every dependency goes into injectMembers and none into get, because the Factory is built with
   * a no-argument constructor and receives all of its collaborators by field assignment rather
   * than as constructor arguments.
   */
  @Override
  public void getDependencies(java.util.Set<Binding<?>> get, java.util.Set<Binding<?>> injectMembers) {
    injectMembers.add(dataChannel);
    injectMembers.add(connectService);
    injectMembers.add(disconnectService);
    injectMembers.add(dataStorageSwitchService);
    injectMembers.add(deviceIdSwitchService);
    injectMembers.add(dataStorageStateService);
    injectMembers.add(stateScheduledService);
    injectMembers.add(deviceReconnectService);
    injectMembers.add(deviceMetadataService);
    injectMembers.add(deviceResetService);
    injectMembers.add(deviceBootModeUnlockService);
    injectMembers.add(deviceFirmwareUploadService);
    injectMembers.add(deviceFirmwareActivateService);
    injectMembers.add(deviceBlobTransferService);
    injectMembers.add(processDataOutService);
    injectMembers.add(isduRequestService);
  }

  /**
   * Creates a fresh Factory on every call and injects it before returning, so the returned object
   * already has all sixteen fields assigned.
   */
  @Override
  public de.dordarix.appl.agent.CommunicationAgent.Factory get() {
    de.dordarix.appl.agent.CommunicationAgent.Factory result = new de.dordarix.appl.agent.CommunicationAgent.Factory();
    injectMembers(result);
    return result;
  }

  /**
   * The fields are assigned directly, so they must be visible to this class, which shares
   * Factory's package. Each binding's get runs at injection time, so a scoped binding supplies its
   * shared instance and an unscoped one a new instance. The order follows attach and carries no
   * dependency between fields.
   */
  @Override
  public void injectMembers(de.dordarix.appl.agent.CommunicationAgent.Factory object) {
    object.dataChannel = dataChannel.get();
    object.connectService = connectService.get();
    object.disconnectService = disconnectService.get();
    object.dataStorageSwitchService = dataStorageSwitchService.get();
    object.deviceIdSwitchService = deviceIdSwitchService.get();
    object.dataStorageStateService = dataStorageStateService.get();
    object.stateScheduledService = stateScheduledService.get();
    object.deviceReconnectService = deviceReconnectService.get();
    object.deviceMetadataService = deviceMetadataService.get();
    object.deviceResetService = deviceResetService.get();
    object.deviceBootModeUnlockService = deviceBootModeUnlockService.get();
    // deviceFirmwareUploadService and deviceBlobTransferService both receive a
    // DeviceBlobTransferService; whether it is the same instance depends on how that binding is
    // scoped.
    object.deviceFirmwareUploadService = deviceFirmwareUploadService.get();
    object.deviceFirmwareActivateService = deviceFirmwareActivateService.get();
    object.deviceBlobTransferService = deviceBlobTransferService.get();
    object.processDataOutService = processDataOutService.get();
    object.isduRequestService = isduRequestService.get();
  }

}
