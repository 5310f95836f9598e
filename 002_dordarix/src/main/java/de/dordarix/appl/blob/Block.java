/*
 * Wraps one framed unit as a Header byte followed by payload bytes. It can be parsed from a raw
 * array or built from a function code and an optional flag, and toRawData flattens it back so that
 * parsing the result gives an equal Block.
 */
package de.dordarix.appl.blob;

import de.dordarix.appl.domain.format.OctetsFormatter;

import java.util.Arrays;
import java.util.Objects;

/**
 * A block consists of a one-byte header followed by its payload.
 */
public class Block {

	private final Header header;
	private final byte[] payload;

	/**
	 * rawData must hold at least one byte. A 3-byte array gives a header from element 0 and a
	 * 2-byte copied payload.
	 */
	public Block(byte[] rawData) {
		this(new Header(rawData[0]), Arrays.copyOfRange(rawData, 1, rawData.length));
	}
	
	public Block(Header.Function function, byte... payload) {
		this(new Header(function), payload);
	}
	
	public Block(Header.Function function, byte flag, byte... payload) {
		this(new Header(function, flag), payload);
	}
	
	/**
	 * The payload array is kept by reference, not copied. A null header is rejected.
	 */
	public Block(Header header, byte... payload) {
		this.header = Objects.requireNonNull(header);
		this.payload = payload;
	}

	public Header getHeader() {
		return header;
	}
	
	public byte[] getPayload() {
		return payload;
	}
	
	/**
	 * A 2-byte payload gives 3 bytes, with the header value first.
	 */
	public byte[] toRawData() {
		byte[] rawData = new byte[1 + payload.length];
		
		rawData[0] = header.getValue();
		System.arraycopy(payload, 0, rawData, 1, payload.length);
		
		return rawData;
	}
	
	@Override
	public int hashCode() {
		// Arrays.hashCode hashes by content, so it agrees with the Arrays.equals test in equals.
		return Objects.hash(getClass(), header, Arrays.hashCode(payload));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (Objects.isNull(obj))
			return false;
		if (!Objects.equals(getClass(), obj.getClass()))
			return false;
		
		Block other = (Block)obj;
		return Objects.equals(header, other.header) &&
			   Arrays.equals(payload, other.payload);
	}
	
	@Override
	public String toString() {
		return String.format("%s!%h@%h{header=%s,payload=%s}", 
				getClass().getSimpleName(), System.identityHashCode(this), hashCode(), 
				header, new OctetsFormatter().convert(payload));
	}

	
}
