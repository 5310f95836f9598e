package de.dordarix.comm.iq;

import java.io.IOException;
import java.util.Optional;

/**
 * Default methods build on sendRecvCommand; parameter access always goes through the ZALRADEX
 * channel, with command 0x11 for writes and 0x12 for reads.
 */
public interface IqProtocol {
	/**
	 * The operation mode of the master device.
	 */
	public static enum OperationMode {
		MASTER_MODE((byte) 0x01),
		DEVICE_MODE((byte) 0x02),
		DIRECT_MODE((byte) 0xFD);
		
		private final byte code;
		
		OperationMode(byte code) {
			this.code = code;
		}
		public byte getCode() {
			return this.code;
		}
	}
	
	/**
	 * IDs of the clients announced to the master device on handshake.
	 */
	public static enum Client {
		DEFAULT((byte) 0x00),
		IQPDCT((byte) 0x03);
		
		private final byte id;
		private Client(byte id) {
			this.id = id;
		}
		byte getId() {
			return this.id;
		}
	}
	
	/**
	 * IDs of identities for each master device.
	 */
	public static enum MasterIdentity {
		IQINTERFACE("i18n|comm.iq.iqinterface"),
		IQLINK("i18n|comm.iq.iqlink");
		
		private final String name;
		
		private MasterIdentity(String name) {
			this.name = name;
		}
		public String getName() {
			return this.name;
		}
	}
	
	/**
	 * Each master device´s parameter, that is accessible with an ID. Here,
	 * only basic ones are listed.
	 */
	public static enum Parameter {
		OPERATION_MODE((byte) 0x01),
		BOOT_VERSION((byte) 0x02),
		SW_VERSION((byte) 0x03),
		SERIAL_NUMBER((byte) 0x05),
		MASTER_IDENT((byte) 0x08),
		CLIENT_IDENT((byte) 0x09),
		REVISION_ID((byte) 0x2F),
		PORT_INSPECTION_LEVEL((byte) 0x30),
		CONFIG_VENDOR_ID((byte) 0x31),
		CONFIG_DEVICE_ID((byte) 0x32),
		VENDOR_ID((byte) 0x33),
		DEVICE_ID((byte) 0x34),
		DS_ACTIVE_STATE((byte) 0x3C),
		DS_DOWNLOAD_ENABLE((byte) 0x3D),
		DS_UPLOAD_ENABLE((byte) 0x3E);
		
		private final byte code;
		
		Parameter(byte code) {
			this.code = code;
		}
		public byte getCode() {
			return this.code;
		}
	}
	
	/**
	 * Levels of the device check a master port applies on start-up.
	 */
	public static enum PortInspectionLevel {
		NO_CHECK((byte) 0x00),
		TYPE_COMPATIBILITY((byte) 0x01);
		
		private final byte code;
		
		PortInspectionLevel(byte code) {
			this.code = code;
		}
		public byte getCode() {
			return this.code;
		}
	}
	
	/**
	 * Channel values occupy only the upper two bits of the channel octet, leaving the lower six
	 * zero so a 6-bit checksum can be ORed in.
	 */
	enum Channel {
		ERROR((byte) 0x00),
		ZALRADEX((byte) 0x40),
		IQMONITOR((byte) 0x80),
		IQINTERFACE((byte) 0xC0);
		
		private final byte value;
		
		byte getValue() {
			return this.value;
		}
		Channel(byte value) {
			this.value = value;
		}
	}
	
	
	
	// ##############
	// ### BASICS ###
	// ##############
	default void handshake(Client client) {
		try {
			// Announces the client by writing its ID to CLIENT_IDENT. A failure is swallowed, so a
			// connect proceeds even if the announcement is not answered.
			this.writeParameter(Parameter.CLIENT_IDENT.getCode(), client.getId());
		}catch(IOException ioe) {
			// Handshake failures are ignored.
		}
	}
	
	/**
	 * Reads the identity of the connected master device; falls back to IQINTERFACE on failure.
	 */
	default MasterIdentity readIdentity() {
		try {
			byte[] data = this.readParameter(Parameter.MASTER_IDENT.getCode());
			assert(data.length == 1 && data[0] > 0 && data[0] <= MasterIdentity.values().length);
			// Identity values start at 1, so value 1 selects IQINTERFACE and value 2 selects
			// IQLINK. Only an IOException leads to the fallback; the range check runs only with
			// assertions enabled.
			return MasterIdentity.values()[data[0] - 1]; // NB: Starts with 1.
		}catch(IOException ioe) {
			return MasterIdentity.IQINTERFACE;
		}
	}
	
	default void writeParameter(byte paramId, byte... bytes) throws IOException {
		assert(bytes.length <= 32);
		// NB: This is not a general channel write!
		byte[] request = new byte[bytes.length + 1];
		// The request is the parameter ID followed by the value bytes; writing 0x03 to
		// CLIENT_IDENT sends {0x09, 0x03}. The response payload is discarded.
		request[0] = paramId;
		System.arraycopy(bytes, 0, request, 1, bytes.length);
		this.sendRecvCommand(Channel.ZALRADEX, (byte) 0x11, request);
	}
	
	default byte[] readParameter(byte paramId) throws IOException {
		// The request carries only the parameter ID; the result is the response payload without
		// its three header octets.
		return this.sendRecvCommand(Channel.ZALRADEX, (byte) 0x12, paramId);
	}
	
	
	
	// ############
	// ### MAIN ###
	// ############
	/**
	 * The predicate, whether we may accept a device found out of the repository as the related one.
	 */
	@FunctionalInterface
	public static interface ConnectionPredicate {
		/**
		 * Checks the device currently opened by the given protocol.
		 * 
		 * @param protocol This protocol, to be used for talking to the device to check.
		 * @return Whether the device is accepted.
		 * @throws IOException In case of any communication failure.
		 */
		public boolean check(IqProtocol protocol) throws IOException;
		
		/**
		 * The default check: the device answers the operation mode parameter with a single byte.
		 * 
		 * @return The default predicate.
		 */
		public static ConnectionPredicate getDefault() {
			// Any IOException from the read propagates out of check, and connect treats it like a
			// device that failed to open.
			return (p) -> p.readParameter(Parameter.OPERATION_MODE.getCode()).length == 1;
		}
	}
	
	/**
	 * @return Whether this instance is already {@linkplain #connect() connected}.
	 * @see #disconnect()
	 */
	boolean isConnected();
	
	/**
	 * @return The name of the port this instance is currently connected to, or an empty optional when disconnected.
	 */
	Optional<String> getPortName();
	
	/**
	 * {@linkplain #connect(ConnectionPredicate) Connect with} the default {@linkplain ConnectionPredicate#getDefault()
	 * given} predicate.
	 * 
	 * @throws IOException Port open/close errors or connectivity fails.
	 * @see #connect(ConnectionPredicate)
	 * @see #isConnected()
	 * @see #disconnect()
	 */
	void connect() throws IOException;
	
	/**
	 * Connects to a device accepted by the given predicate. If already connected, only the handshake is repeated.
	 * 
	 * @param predicate Decides whether a device found is accepted.
	 * @throws IOException Port open/close errors or connectivity fails.
	 * @see #connect()
	 * @see #isConnected()
	 * @see #disconnect()
	 */
	void connect(ConnectionPredicate predicate) throws IOException;
	
	/**
	 * Fully disconnects the connected device from this interface; does nothing if not connected.
	 * 
	 * @see #isConnected()
	 * @see #connect()
	 * @see #connect(ConnectionPredicate)
	 * @throws IOException
	 */
	void disconnect() throws IOException;
	
	/**
	 * Reopens the connection with this master´s device.
	 */
	void reconnect() throws IOException;
	
	/**
	 * Submits a command with its data to the given channel and returns the response data.
	 * @throws IOException In case of transfer errors.
	 * @throws IllegalStateException If there are no active connections.
	 */
	byte[] sendRecvCommand(Channel channel, byte command, byte... data) throws IOException;
	
	/**
	 * Forwards each call to getIqProtocol(), which is queried anew every time and must not return
	 * null.
	 */
	static interface Mixin {
		/**
		 * Inner-mixin implementation providing a wrapped IqProtocol instance for objectives to be decorated on.
		 * 
		 * @return An instance holding the actual protocol methods.
		 */
		IqProtocol getIqProtocol();
		
		default boolean isConnected() {
			return this.getIqProtocol().isConnected();
		}
		
		default Optional<String> getPortName() {
			return this.getIqProtocol().getPortName();
		}
		
		default void connect() throws IOException {
			this.getIqProtocol().connect();
		}
		
		/**
		 * Connects the wrapped protocol with the given predicate.
		 * 
		 * @param predicate Connection predicate.
		 * @throws IOException Port open/close errors or connectivity fails.
		 * @see #connect()
		 */
		default void connect(ConnectionPredicate predicate) throws IOException {
			this.getIqProtocol().connect(predicate);
		}
		
		/**
		 * Disconnects the connected device from the iface.
		 * 
		 * @throws IOException Disconnection fails.
		 * @see #connect()
		 */
		default void disconnect() throws IOException {
			this.getIqProtocol().disconnect();
		}
		
		default MasterIdentity readIqIdentity() {
			return this.getIqProtocol().readIdentity();
		}
		
		/**
		 * Writes a parameter of the master´s device.
		 */
		default void writeIqParameter(byte paramId, byte... bytes) throws IOException {
			this.getIqProtocol().writeParameter(paramId, bytes);
		}
		
		/**
		 * Reads a parameter of the master´s device.
		 * 
		 * @throws IOException
		 */
		default byte[] readIqParameter(byte paramId) throws IOException {
			return this.getIqProtocol().readParameter(paramId);
		}
		
		default byte[] sendRecvIqCommand(Channel channel, byte command, byte... data) throws IOException {
			return this.getIqProtocol().sendRecvCommand(channel, command, data);
		}
	}
}
