package de.dordarix.comm.zalradex;

import java.util.Objects;

/**
 * An IO-Link event, consisting of its code and some metadata taken from the leading byte.
 */
public class Event {
	// #############
	// ### ENUMS ###
	// #############
	/**
	 * Determines the instance that `caused´ a given event.
	 */
	public static enum Instance {
		UNKNOWN, // default
		PL,
		DL,
		AL,
		APPLICATION;
	}
	
	/**
	 * Source of the event: either taken from the device or the master.
	 */
	public static enum Source {
		DEVICE,
		MASTER;
	}
	
	/**
	 * Type of the event.
	 */
	public static enum Type {
		RESERVED,
		NOTIFICATION,
		WARNING,
		ERROR;
	}
	
	/**
	 * Event mode.
	 */
	public static enum Mode {
		RESERVED,
		SINGLESHOT,
		DISAPPEARS,
		APPEARS;
	}
	
	
	
	// #################
	// ### ATTRIBUTE ###
	// #################
	/** An empty, neutrally set event. */
	public static Event EMPTY = Event.fromRawBytes((byte) 0, (byte) 0, (byte) 0);
	
	private final Instance instance;
	private final Source source;
	private final Type type;
	private final Mode mode;
	private final int code;
	
	
	
	// ########################
	// ### STATIC-INSTANCES ###
	// ########################
	/**
	 * Assembles a new event from the raw 3-byte data given, containing both the metadata and the code.
	 * 
	 * @param bytes An array with exactly three 8-bit values.
	 * @return The event created.
	 */
	public static Event fromRawBytes(byte... bytes) {
		if(bytes.length != 3) {
			throw new IllegalArgumentException(String.format("i18n|comm.zalradex.event.bytes|%d", bytes.length));
		}
		// Reserved instance values map to UNKNOWN.
		Instance i = (bytes[0]&0x07) != 0 &&  (bytes[0]&0x07) <= 0x04 ? Instance.values()[bytes[0]&0x07] : Instance.UNKNOWN;
		// Byte 0 holds the instance in bits 0-2, the source in bit 3, the type in bits 4-5 and the
		// mode in bits 6-7. Bytes 0xE4, 0x18, 0x00 give APPLICATION, DEVICE, WARNING, APPEARS and
		// code 0x1800.
		Source s = Source.values()[(bytes[0]>>>0x03)&0x01];
		Type t = Type.values()[(bytes[0]>>>0x04)&0x03];
		Mode m = Mode.values()[(bytes[0]>>>0x06)&0x03];
		// The unsigned conversion keeps the code within 0..0xFFFF regardless of the sign of the
		// raw bytes.
		int code = (Byte.toUnsignedInt(bytes[1])<<0x08) + Byte.toUnsignedInt(bytes[2]);
		return new Event(i, s, t, m, code);
	}
	
	
	
	// #################
	// ### ONSTRUCTS ###
	// #################
	public Event(int code) {
		// With code 0 this equals EMPTY, so new Event(0).isEmpty() is true.
		this(Instance.UNKNOWN, Source.DEVICE, Type.RESERVED, Mode.RESERVED, code);
	}
	
	public Event(Type type, Mode mode, int code) {
		this(Instance.UNKNOWN, Source.DEVICE, type, mode, code);
	}
	
	public Event(Instance instance, Source source, Type type, Mode mode, int code) {
		this.instance = Objects.requireNonNull(instance);
		this.source = Objects.requireNonNull(source);
		this.type = Objects.requireNonNull(type);
		this.mode = Objects.requireNonNull(mode);
		this.code = code;
	}
	
	
	
	// ##################
	// ### ACCESSIBLE ###
	// ##################
	public Instance getInstance() {
		return this.instance;
	}
	
	public Source getSource() {
		return this.source;
	}
	
	public Type getType() {
		return this.type;
	}
	
	public Mode getMode() {
		return this.mode;
	}
	
	public int getCode() {
		return this.code;
	}
	
	/**
	 * Determines whether this equals {@linkplain #EMPTY empty event}.
	 */
	public boolean isEmpty() {
		// EMPTY decodes three zero bytes, giving UNKNOWN, DEVICE, RESERVED, RESERVED and code 0;
		// the comparison is by value, not identity.
		return this.equals(EMPTY);
	}
	
	/**
	 * Determines whether the code of this event lies outside the 0xFF00 block.
	 */
	public boolean isDeviceSpecific() {
		// Codes 0xFF00..0xFFFF are not device specific: 0xFF21 gives false, while 0x1800 gives
		// true.
		return (this.code&0xff00) != 0xff00;
	}
	
	
	
	// ###################
	// ### OBJECTIVE(s ###
	// ###################
	@Override
	public int hashCode() {
		return Objects.hash(this.getClass(), this.instance, this.source, this.type, this.mode, this.code);
	}
	
	@Override
	public boolean equals(Object o) {
		if(Objects.isNull(o)) {
			return false;
		}else if(!Objects.equals(this.getClass(), o.getClass())) {
			return false;
		}
		Event other = (Event) o;
		return Objects.equals(this.instance, other.instance)
		    && Objects.equals(this.source, other.source)
		    && Objects.equals(this.type, other.type)
		    && Objects.equals(this.mode, other.mode)
		    && this.code == other.code;
	}
	
	@Override
	public String toString() {
		return String.format("%s!%h@%h{instance=%s,source=%s,type=%s,mode=%s,code=%04Xh}",
			this.getClass().getSimpleName(), System.identityHashCode(this), this.hashCode(),
			this.instance, this.source, this.type, this.mode, this.code);
	}
}
