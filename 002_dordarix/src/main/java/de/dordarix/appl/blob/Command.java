package de.dordarix.appl.blob;

/**
 * The commands of a BLOB transfer, sent as flags of a {@link Header.Function#COMMAND} block.
 */
public enum Command {
	START((byte)0x01),
	FINISH((byte)0x02),
	ABORT((byte)0x03);

	private final byte code;

	private Command(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}
}
