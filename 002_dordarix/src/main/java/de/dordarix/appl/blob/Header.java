package de.dordarix.appl.blob;

import java.util.Objects;

/**
 * A header consists of one byte.
 * 
 * <p>
 * The upper four bits hold the function code, the lower four bits hold flags.
 * Function codes:<br>
 * <ul>
 * <li>		1 info
 * <li>		2 segment
 * <li>		3 last segment
 * <li>		4 CRC signature
 * <li>		15 command
 * </ul>
 */
public class Header {

	public enum Function {
		INFO((byte)0x01),
		SEGMENT((byte)0x02),
		LAST_SEGMENT((byte)0x03),
		CRC_SIGNATURE((byte)0x04),
		COMMAND((byte)0x0F);

		private final byte code;
		
		private Function(byte code) {
			this.code = code; 
		}
		
		public byte getCode() {
			return code;
		}
	}

	private final byte value;
	
	public Header(Function function) {
		this(function.getCode(), (byte)0);
	}
	
	public Header(Function function, byte flags) {
		this(function.getCode(), flags);
	}
	
	/**
	 * Both nibbles must fit in four bits, and negative bytes also fail the check. This is only
	 * checked when assertions are enabled; otherwise flag bits above the low nibble overwrite the
	 * function bits.
	 */
	public Header(byte function, byte flags) {
		assert (function >> 4) == 0 && (flags >> 4) == 0;
		// For example, SEGMENT (0x02) with flags 0x1 gives 0x21. COMMAND gives 0xF0, which is
		// negative as a byte.
		value = (byte)((function << 4) | flags);
	}
	
	/**
	 * The raw byte is taken unchecked, so any function code can appear here.
	 */
	public Header(byte value) {
		this.value = value;
	}
	
	public byte getValue() {
		return value;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(getClass(), value);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (Objects.isNull(obj))
			return false;
		
		if (!Objects.equals(getClass(), obj.getClass()))
			return false;
		
		Header other = (Header)obj;
		return value == other.value;
	}
	
	@Override
	public String toString() {
		return String.format("%s!%h@%h{value=%02X}",
				getClass().getSimpleName(), System.identityHashCode(this), hashCode(), value);
	}
	
}
