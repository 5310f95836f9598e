/*
 * Holds observable JavaFX state for one device connection: link state, data storage mode,
 * connection and device descriptions, and timestamped snapshots of the latest process data, ISDU
 * activity, blob bytes, progress values and events. Other code writes these properties, and views
 * listen or bind to them. Boot mode and data storage enablement are derived from the two state
 * properties rather than stored. Mixin lets any holder of a DataChannel expose the same accessors
 * by supplying only getDataChannel().
 */
package de.dordarix.appl.comm;

import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.Profile;
import de.dordarix.comm.zalradex.Version;
import de.dordarix.comm.iq.IqProtocol;

import java.time.Instant;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Pair;

public class DataChannel {

  /**
   * Every default calls getDataChannel() afresh and forwards to it. If that method returns a
   * different channel over time, properties obtained earlier stay tied to the old one.
   */
  public interface Mixin {
    default State getDataChannelState() {
      return getDataChannel().getState();
    }

    default ObjectProperty<State> dataChannelStateProperty() {
      return getDataChannel().stateProperty();
    }

    default boolean isDataChannelBootModeActivated() {
      return getDataChannel().isBootModeActivated();
    }

    default BooleanBinding isDataChannelBootModeActivatedBinding() {
      return getDataChannel().isBootModeActivatedBinding();
    }

    default DsState getDataChannelDsState() {
      return getDataChannel().getDsState();
    }

    default ObjectProperty<DsState> dataChannelDsStateProperty() {
      return getDataChannel().dsStateProperty();
    }

    default boolean isDataChannelDsEnabled() {
      return getDataChannel().isDsEnabled();
    }

    default BooleanBinding isDataChannelDsEnabledBinding() {
      return getDataChannel().isDsEnabledBinding();
    }

    default Optional<ConnectionInfo> getDataChannelConnectionInfo() {
      return getDataChannel().getConnectionInfo();
    }

    default ObjectProperty<ConnectionInfo> dataChannelConnectionInfoProperty() {
      return getDataChannel().connectionInfoProperty();
    }

    default Optional<DeviceInfo> getDataChannelDeviceInfo() {
      return getDataChannel().getDeviceInfo();
    }

    default ObjectProperty<DeviceInfo> dataChannelDeviceInfoProperty() {
      return getDataChannel().deviceInfoProperty();
    }

    default ObjectProperty<Pair<Instant, byte[]>> dataChannelProcessDataOutProperty() {
      return getDataChannel().processDataOutProperty();
    }

    default ObjectProperty<Pair<Instant, byte[]>> dataChannelProcessDataInProperty() {
      return getDataChannel().processDataInProperty();
    }

    default ObjectProperty<Pair<Instant, Integer>> dataChannelLastWriteIsduIndexProperty() {
      return getDataChannel().lastWriteIsduIndexProperty();
    }

    default ObjectProperty<Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>> dataChannelLastReadWriteParameterProperty() {
      return getDataChannel().lastReadWriteParameterProperty();
    }

    default ObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> dataChannelLastReadIsduExceptionProperty() {
      return getDataChannel().lastReadIsduExceptionProperty();
    }

    default ObjectProperty<Pair<Instant, byte[]>> dataChannelBlobReadBytesProperty() {
      return getDataChannel().blobReadBytesProperty();
    }

    default DoubleProperty dataChannelBlobReadWriteProgressProperty() {
      return getDataChannel().blobReadWriteProgressProperty();
    }

    default DoubleProperty dataChannelFirmwareUploadProgressProperty() {
      return getDataChannel().firmwareUploadProgressProperty();
    }

    default ObjectProperty<Pair<Instant, Event>> dataChannelEventProperty() {
      return getDataChannel().eventProperty();
    }

    /**
     * Must not return null, or every default method throws NullPointerException.
     */
    DataChannel getDataChannel();
  }

  /**
   * A new channel starts as DISCONNECTED, and only BOOTMODE_ACTIVATED is tested directly here, by
   * isBootModeActivated and its binding.
   */
  public enum State {
    DISCONNECTED,
    CONNECTED,
    DS_SWITCHED,
    BOOTMODE_ACTIVATED,
    OPERATED
  }

  /**
   * DISABLE is the initial value and the only value isDsEnabled treats as off.
   */
  public enum DsState {
    DISABLE,
    UP_DOWN,
    UP_ONLY,
    DOWN_ONLY
  }

  /**
   * Identifies a device by version, vendor and device id, and profiles and a hardware id key can
   * be added after construction for the support and boot-mode queries. Iteration follows HashSet
   * order, so no profile order is guaranteed.
   */
  public static class DeviceInfo implements Version.Mixin, Iterable<Profile> {
    private final Version version;
    private final int vendorId;
    private final int deviceId;
    private final boolean isCheckFault;

    /**
     * Adding the same profile twice keeps one entry.
     */
    private final Set<Profile> profiles = new HashSet<>();
    /**
     * Null until setHardwareIdKey is called, and its presence alone marks this record as in boot
     * mode.
     */
    private String hardwareIdKey = null;

    public DeviceInfo(Version version, int vendorId, int deviceId) {
      this(version, vendorId, deviceId, false);
    }

    public DeviceInfo(Version version, int vendorId, int deviceId, boolean isCheckFault) {
      this.version = Objects.requireNonNull(version);
      this.vendorId = vendorId;
      this.deviceId = deviceId;
      this.isCheckFault = isCheckFault;
    }

    @Override
    public Version getVersion() {
      return version;
    }

    public int getVendorId() {
      return vendorId;
    }

    public int getDeviceId() {
      return deviceId;
    }

    public boolean isNotCheckFault() {
      return !isCheckFault;
    }

    public boolean isCheckFault() {
      return isCheckFault;
    }

    public DeviceInfo addProfile(Profile profile) {
      profiles.add(profile);
      return this;
    }

    public boolean isSupportSmartSensorProfile() {
      return profiles.contains(Profile.SMART_SENSOR);
    }

    public boolean isSupportBlobProfile() {
      return profiles.contains(Profile.BLOB_TRANSFER);
    }

    public boolean isSupportFirmwareUpdateProfile() {
      return profiles.contains(Profile.FIRMWARE_UPDATE);
    }

    /**
     * Rejects null, so a key once set cannot be cleared through this method.
     */
    public void setHardwareIdKey(String key) {
      hardwareIdKey = Objects.requireNonNull(key);
    }

    public Optional<String> getHardwareIdKey() {
      return Optional.ofNullable(hardwareIdKey);
    }

    /**
     * Independent of DataChannel.isBootModeActivated, which reads the channel state, so the two
     * can disagree.
     */
    public boolean isBootModeActivated() {
      return Objects.nonNull(hardwareIdKey);
    }

    @Override
    public int hashCode() {
      // Hashes the class plus only the fields equals compares, leaving out profiles, the fault
      // flag and the key, so adding a profile or key leaves the hash unchanged.
      return Objects.hash(getClass(), version, vendorId, deviceId);
    }

    @Override
    public boolean equals(Object o) {
      if (Objects.isNull(o)) {
        return false;
      }

      // Requires the exact same class rather than instanceof, so a subclass instance never equals
      // a plain DeviceInfo with the same fields.
      if (!Objects.equals(getClass(), o.getClass())) {
        return false;
      }

      DeviceInfo info = (DeviceInfo) o;

      return Objects.equals(version, info.version)
          && vendorId == info.vendorId
          && deviceId == info.deviceId;
    }

    @Override
    public Iterator<Profile> iterator() {
      return profiles.iterator();
    }

    @Override
    public String toString() {
      // Shows both the identity hash and the value hash in hex, so equal but distinct instances
      // can be told apart.
      return String.format("%s!%h@%h{version=%s,vendorId=%d,deviceId=%d}",
          getClass().getSimpleName(), System.identityHashCode(this), hashCode(),
          version, vendorId, deviceId);
    }
  }

  /**
   * version is held in a long so it can carry an unsigned 32-bit value.
   */
  public record ConnectionInfo(String port, IqProtocol.MasterIdentity identity, long version, String serial) {
    public ConnectionInfo {
      // The range 1 to 4294967295 is checked only with assertions enabled, while the null checks
      // below always run.
      assert version > 0 && version <= 4294967295L;

      Objects.requireNonNull(port);
      Objects.requireNonNull(identity);
      Objects.requireNonNull(serial);
    }

    public boolean isOldIqLink() {
      // Old means IQLINK with a version below 0x2000000 (33554432): 0x1FFFFFF qualifies, 0x2000000
      // does not, and any other identity never does.
      return Objects.equals(identity, IqProtocol.MasterIdentity.IQLINK) && version < 0x2000000L;
    }
  }


  private final ObjectProperty<State> stateProperty = new SimpleObjectProperty<>(State.DISCONNECTED);
  private final ObjectProperty<DsState> dsStateProperty = new SimpleObjectProperty<>(DsState.DISABLE);
  /**
   * Both start null, which getConnectionInfo and getDeviceInfo report as an empty Optional.
   */
  private final ObjectProperty<ConnectionInfo> connectionInfoProperty = new SimpleObjectProperty<>();
  private final ObjectProperty<DeviceInfo> deviceInfoProperty = new SimpleObjectProperty<>();
  /**
   * Each snapshot pairs a value with an Instant, so a write with equal data but a different
   * instant is still an unequal Pair and change listeners fire.
   */
  private final ObjectProperty<Pair<Instant, byte[]>> processDataOutProperty = new SimpleObjectProperty<>();
  private final ObjectProperty<Pair<Instant, byte[]>> processDataInProperty = new SimpleObjectProperty<>();
  private final ObjectProperty<Pair<Instant, Integer>> lastWriteIsduIndexProperty = new SimpleObjectProperty<>();
  /**
   * The inner Pair carries a pair of two integers alongside the bytes.
   */
  private final ObjectProperty<Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>> lastReadWriteParameterProperty = new SimpleObjectProperty<>();
  private final ObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionProperty = new SimpleObjectProperty<>();
  private final ObjectProperty<Pair<Instant, byte[]>> blobReadBytesProperty = new SimpleObjectProperty<>();
  /**
   * Both progress values start at 0.0, and nothing here limits their range.
   */
  private final DoubleProperty blobReadWriteProgressProperty = new SimpleDoubleProperty();
  private final DoubleProperty firmwareUploadProgressProperty = new SimpleDoubleProperty();
  private final ObjectProperty<Pair<Instant, Event>> eventProperty = new SimpleObjectProperty<>();

  public State getState() {
    return stateProperty.get();
  }

  public ObjectProperty<State> stateProperty() {
    return stateProperty;
  }

  public boolean isBootModeActivated() {
    return Objects.equals(getState(), State.BOOTMODE_ACTIVATED);
  }

  /**
   * Each call builds a new binding object that tracks stateProperty.
   */
  public BooleanBinding isBootModeActivatedBinding() {
    return stateProperty.isEqualTo(State.BOOTMODE_ACTIVATED);
  }

  public DsState getDsState() {
    return dsStateProperty.get();
  }

  public ObjectProperty<DsState> dsStateProperty() {
    return dsStateProperty;
  }

  public boolean isDsEnabled() {
    // Any value other than DISABLE counts, including null if the property is set to null, and
    // isDsEnabledBinding gives the same result.
    return !Objects.equals(getDsState(), DsState.DISABLE);
  }

  public BooleanBinding isDsEnabledBinding() {
    return dsStateProperty.isNotEqualTo(DsState.DISABLE);
  }

  public Optional<ConnectionInfo> getConnectionInfo() {
    return Optional.ofNullable(connectionInfoProperty.get());
  }

  public ObjectProperty<ConnectionInfo> connectionInfoProperty() {
    return connectionInfoProperty;
  }

  public Optional<DeviceInfo> getDeviceInfo() {
    return Optional.ofNullable(deviceInfoProperty.get());
  }

  public ObjectProperty<DeviceInfo> deviceInfoProperty() {
    return deviceInfoProperty;
  }

  public ObjectProperty<Pair<Instant, byte[]>> processDataOutProperty() {
    return processDataOutProperty;
  }

  public ObjectProperty<Pair<Instant, byte[]>> processDataInProperty() {
    return processDataInProperty;
  }

  public ObjectProperty<Pair<Instant, Integer>> lastWriteIsduIndexProperty() {
    return lastWriteIsduIndexProperty;
  }

  public ObjectProperty<Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>> lastReadWriteParameterProperty() {
    return lastReadWriteParameterProperty;
  }

  public ObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionProperty() {
    return lastReadIsduExceptionProperty;
  }

  public ObjectProperty<Pair<Instant, byte[]>> blobReadBytesProperty() {
    return blobReadBytesProperty;
  }

  public DoubleProperty blobReadWriteProgressProperty() {
    return blobReadWriteProgressProperty;
  }

  public DoubleProperty firmwareUploadProgressProperty() {
    return firmwareUploadProgressProperty;
  }

  /**
   * Empty until the first event is set.
   */
  public Optional<Pair<Instant, Event>> getEvent() {
    return Optional.ofNullable(eventProperty.get());
  }

  public ObjectProperty<Pair<Instant, Event>> eventProperty() {
    return eventProperty;
  }
}
