/*
 * Holds the observable state of one connection as JavaFX properties: link and mode state,
 * connection and device descriptions, timestamped process data, parameter and ISDU results, blob
 * bytes, progress values and events. Nothing here changes a value on its own; other code writes
 * into the properties and observers react to the changes. Connection details live in
 * ConnectionInfo and device details in DeviceInfo. Mixin lets any holder of a DataChannel reach
 * each property through default methods.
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

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Pair;

public class DataChannel {

	/**
	 * Overall connection state; stateProperty starts at DISCONNECTED.
	 */
	public enum State {
		DISCONNECTED,
		CONNECTED,
		DS_SWITCHED,
		BOOTMODE_ACTIVATED,
		OPERATED
	}

	/**
	 * Value held by dsStateProperty, which starts at DISABLE.
	 */
	public enum DsState {
		DISABLE,
		UP_DOWN,
		UP_ONLY,
		DOWN_ONLY
	}

	/**
	 * Immutable description of the link endpoint; port, identity and serial must be non-null.
	 */
	public static class ConnectionInfo {

		private final String port;
		private final IqProtocol.MasterIdentity identity;
		private final long version;
		private final String serial;

		public ConnectionInfo(String port, IqProtocol.MasterIdentity identity, long version, String serial) {
			// version must be above zero and fit in 32 unsigned bits, so 0xFFFFFFFF is the largest
			// accepted; this check runs only when assertions are enabled.
			assert version > 0 && version <= 0xffffffffL;
			this.port = Objects.requireNonNull(port);
			this.identity = Objects.requireNonNull(identity);
			this.version = version;
			this.serial = Objects.requireNonNull(serial);
		}

		public String getPort() {
			return port;
		}

		public IqProtocol.MasterIdentity getIdentity() {
			return identity;
		}

		public long getVersion() {
			return version;
		}

		public String getSerial() {
			return serial;
		}

		/**
		 * True only for an IQLINK identity whose version is below 2 << 24 = 0x02000000, meaning
		 * its highest byte is 0 or 1. For example, 0x01FFFFFF gives true and 0x02000000 gives
		 * false.
		 */
		public boolean isOldIqLink() {
			return Objects.equals(identity, IqProtocol.MasterIdentity.IQLINK) && version < (2 << 24);
		}

		@Override
		public int hashCode() {
			// port is left out of hashCode and equals, so two infos that differ only by port are
			// equal.
			return Objects.hash(getClass(), identity, version, serial);
		}

		@Override
		public boolean equals(Object obj) {
			if (Objects.isNull(obj)) {
				return false;
			}

			if (!Objects.equals(getClass(), obj.getClass())) {
				return false;
			}

			ConnectionInfo other = (ConnectionInfo) obj;
			return Objects.equals(identity, other.identity) &&
					version == other.version &&
					Objects.equals(serial, other.serial);
		}

		@Override
		public String toString() {
			// version prints as eight hex digits, e.g. 33554432 shows as 02000000.
			return String.format("%s!%h@%h{identity=%s,version=%08X,serial=%s}",
					getClass().getSimpleName(),
					System.identityHashCode(this),
					hashCode(),
					identity,
					version,
					serial);
		}

	}

	/**
	 * Describes the connected device. Version, vendorId and deviceId are fixed, while the profile
	 * set and hardwareIdKey can still change after construction.
	 */
	public static class DeviceInfo implements Version.Mixin, Iterable<Profile> {

		private final Version version;
		private final int vendorId;
		private final int deviceId;

		private final boolean isCheckFault;

		/**
		 * A HashSet, so adding the same profile twice keeps one entry, and iteration order is not
		 * defined.
		 */
		private final Set<Profile> profiles = new HashSet<>();

		/**
		 * Null until setHardwareIdKey is called; isBootModeActivated reports whether it has been
		 * set.
		 */
		private String hardwareIdKey = null;

		public DeviceInfo(Version version, int vendorId, int deviceId) {
			// isCheckFault defaults to false.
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

		/**
		 * Returns this so that calls can be chained, e.g. info.addProfile(a).addProfile(b).
		 */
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
		 * Rejects null, so once a key is set it cannot be returned to the unset state.
		 */
		public void setHardwareIdKey(String hardwareIdKey) {
			this.hardwareIdKey = Objects.requireNonNull(hardwareIdKey);
		}

		public Optional<String> getHardwareIdKey() {
			return Optional.ofNullable(hardwareIdKey);
		}

		public boolean isBootModeActivated() {
			return Objects.nonNull(hardwareIdKey);
		}

		@Override
		public int hashCode() {
			// Only version, vendorId and deviceId take part here and in equals. Infos that differ
			// only in profiles, isCheckFault or hardwareIdKey are equal.
			return Objects.hash(getClass(), version, vendorId, deviceId);
		}

		@Override
		public boolean equals(Object obj) {
			if (Objects.isNull(obj))
				return false;

			if (!Objects.equals(getClass(), obj.getClass()))
				return false;

			DeviceInfo other = (DeviceInfo)obj;
			return Objects.equals(version, other.version) &&
					vendorId == other.vendorId &&
					deviceId == other.deviceId;
		}

		@Override
		public Iterator<Profile> iterator() {
			// Returns the set's own iterator, so calling its remove changes this instance's
			// profiles.
			return profiles.iterator();
		}

		@Override
		public String toString() {
			return String.format("%s!%h@%h{version=%s,vendorId=%d,deviceId=%d}",
					getClass().getSimpleName(),
					System.identityHashCode(this),
					hashCode(),
					version,
					vendorId,
					deviceId);
		}
	}

	/**
	 * Both start with a non-null value, so getState and getDsState return null only if a caller
	 * sets null.
	 */
	private final ObjectProperty<State> stateProperty = new SimpleObjectProperty<>(State.DISCONNECTED);
	private final ObjectProperty<DsState> dsStateProperty = new SimpleObjectProperty<>(DsState.DISABLE);

	/**
	 * These start empty; the Optional getters below turn that null into Optional.empty().
	 */
	private final ObjectProperty<ConnectionInfo> connectionInfoProperty = new SimpleObjectProperty<>();
	private final ObjectProperty<DeviceInfo> deviceInfoProperty = new SimpleObjectProperty<>();

	/**
	 * Each Pair holds an Instant next to the value, so observers see when a value was recorded as
	 * well as what it was.
	 */
	private final ObjectProperty<Pair<Instant, byte[]>> processDataOutProperty = new SimpleObjectProperty<>();
	private final ObjectProperty<Pair<Instant, byte[]>> processDataInProperty = new SimpleObjectProperty<>();

	private final ObjectProperty<Pair<Instant, Integer>> lastWriteIsduIndexProperty = new SimpleObjectProperty<>();
	private final ObjectProperty<Pair<Instant, Pair<Integer, byte[]>>> lastReadWriteParameterProperty = new SimpleObjectProperty<>();
	private final ObjectProperty<Pair<Instant, Pair<Integer, IsduException>>> lastReadIsduExceptionProperty = new SimpleObjectProperty<>();

	private final ObjectProperty<Pair<Instant, byte[]>> blobReadBytesProperty = new SimpleObjectProperty<>();

	/**
	 * Plain double properties starting at 0.0; no range is enforced here.
	 */
	private final DoubleProperty blobReadWriteProgressProperty = new SimpleDoubleProperty();
	private final DoubleProperty firmwareUploadProgressProperty = new SimpleDoubleProperty();

	private final ObjectProperty<Pair<Instant, Event>> eventProperty = new SimpleObjectProperty<>();

	public DataChannel() {
		super();
	}

	public State getState() {
		return stateProperty.get();
	}

	public ObjectProperty<State> stateProperty() {
		return stateProperty;
	}

	public DsState getDsState() {
		return dsStateProperty.get();
	}

	public ObjectProperty<DsState> dsStateProperty() {
		return dsStateProperty;
	}

	/**
	 * Empty until connection info has been stored.
	 */
	public Optional<ConnectionInfo> getConnectionInfo() {
		return Optional.ofNullable(connectionInfoProperty.get());
	}

	public ObjectProperty<ConnectionInfo> connectionInfoProperty() {
		return connectionInfoProperty;
	}

	/**
	 * Empty until device info has been stored.
	 */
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

	public ObjectProperty<Pair<Instant, Pair<Integer, byte[]>>> lastReadWriteParameterProperty() {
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
	 * Empty until an event has been stored.
	 */
	public Optional<Pair<Instant, Event>> getEvent() {
		return Optional.ofNullable(eventProperty.get());
	}

	public ObjectProperty<Pair<Instant, Event>> eventProperty() {
		return eventProperty;
	}

	/**
	 * Implementers supply only getDataChannel. Each default method delegates to that channel, so
	 * every call reflects the channel's current properties.
	 */
	public static interface Mixin {

		default State getDataChannelState() {
			return getDataChannel().getState();
		}

		default ObjectProperty<State> dataChannelStateProperty() {
			return getDataChannel().stateProperty();
		}

		default DsState getDataChannelDsState() {
			return getDataChannel().getDsState();
		}

		default ObjectProperty<DsState> dataChannelDsStateProperty() {
			return getDataChannel().dsStateProperty();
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

		default ObjectProperty<Pair<Instant, Pair<Integer, byte[]>>> dataChannelLastReadWriteParameterProperty() {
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
			// Reads the field directly instead of calling the accessor. This compiles because
			// Mixin is nested in DataChannel, and it returns the same property.
			return getDataChannel().firmwareUploadProgressProperty;
		}

		default ObjectProperty<Pair<Instant, Event>> dataChannelEventProperty() {
			return getDataChannel().eventProperty();
		}

		/**
		 * Must not return null, because every default method dereferences the result.
		 */
		DataChannel getDataChannel();
	}

}
