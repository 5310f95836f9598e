/*
 * Converts between a fixed-size byte field and a Java string in US-ASCII or UTF-8. convert treats
 * trailing zero bytes as padding and cuts them off, rejects any zero byte left inside the text,
 * and decodes the rest. reconvert rejects strings holding a NUL character, encodes them and pads
 * the result with zero bytes up to bytesNumber, so the two calls round-trip. Failures surface as
 * ConverterException, whose message is an i18n key followed by pipe-separated arguments.
 */
package de.dordarix.appl.domain.datatype;

import de.dordarix.appl.domain.converter.ConverterException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Objects;

/**
 * Datatype for converting strings (ASCII, UTF8)
 */
public class StringDatatype implements Datatype<String> {
	/**
	 * Encoding that defines character coding method
	 */
	public enum Encoding {
		ASCII("US-ASCII"),
		UTF8("UTF-8");

		private final Charset charset;

		private Encoding(String charsetName) {
			// The charset is resolved once per constant; the getters below hand out a new decoder
			// or encoder on each call, so conversions share no coder state.
			this.charset = Charset.forName(charsetName);
		}

		public String getCharsetName() {
			return charset.name();
		}

		public CharsetDecoder getCharsetDecoder() {
			return charset.newDecoder();
		}

		public CharsetEncoder getCharsetEncoder() {
			return charset.newEncoder();
		}
	}

	/**
	 * Number of bytes allocated for the string; trailing zero bytes are padding
	 */
	private final int bytesNumber;
	/**
	 * Encoding used
	 */
	private final Encoding encoding;

	/**
	 * Constructs string datatype with specified number of bytes and encoding
	 *
	 * @param bytesNumber quantity of bytes allocated for the string
	 * @param encoding encoding to be used for converting string to bytes and back
	 */
	public StringDatatype(final int bytesNumber, final Encoding encoding) {
		// Accepts sizes from 1 to MAX_BYTES_NUMBER inclusive; the message carries the rejected
		// value and both bounds.
		if (!(bytesNumber >= 1 && bytesNumber <= MAX_BYTES_NUMBER)) {
			throw new IllegalArgumentException(String.format("i18n|domain.datatype.bytes|%d|%d|%d", bytesNumber, 1, MAX_BYTES_NUMBER));
		}

		this.bytesNumber = bytesNumber;
		this.encoding = Objects.requireNonNull(encoding);
	}

	/**
	 *
	 * @return Number of bytes in string
	 */
	public int getBytesNumber() {
		return this.bytesNumber;
	}

	/**
	 *
	 * @return Encoding used
	 */
	public Encoding getEncoding() {
		return this.encoding;
	}

	@Override
	public int getBitLength() {
		return this.bytesNumber << 3;
	}

	@Override
	public String getPromptText() {
		return String.format("i18n|domain.datatype.string.meta|%d|%s", this.bytesNumber, this.encoding);
	}

	@Override
	public String convert(final byte[] bytes) throws ConverterException {
		if (bytes.length > this.bytesNumber) {
			throw new ConverterException(String.format("i18n|domain.datatype.redundant|%d|%d", bytes.length, this.bytesNumber));
		}

		final ByteBuffer buffer = ByteBuffer.wrap(bytes);
		int index;
		// skip trailing zero padding
		for (index = buffer.limit() - 1; index != -1 && buffer.get(index) == 0; --index) {
			;
		}
		// Trims the buffer to the text before the padding. For an all-zero or empty array, index
		// is -1, the limit becomes 0 and the result is the empty string.
		buffer.limit(index + 1);
		// A zero byte still inside the text is an error: for 41 00 42 00 the padding scan stops at
		// index 2, and this scan then hits the zero at index 1.
		while (index != -1) {
			if (buffer.get(index) == 0) {
				throw new ConverterException("i18n|domain.datatype.string.null");
			}
			--index;
		}

		try {
			// A fresh decoder reports malformed input, so an ASCII field holding a byte of 0x80 or
			// above fails here.
			return this.encoding.getCharsetDecoder()
				.decode(buffer)
				.toString();
		} catch (final CharacterCodingException x) {
			throw new ConverterException(String.format("i18n|domain.datatype.string.coding|%s", new String(bytes)));
		}
	}

	@Override
	public byte[] reconvert(final String value) throws ConverterException {
		if (Objects.nonNull(value) && value.chars()
			.anyMatch(item -> item == 0)) {
			throw new ConverterException("i18n|domain.datatype.string.null");
		}

		// allocate zero-fills, so a shorter encoding gets trailing zero padding: "AB" in ASCII
		// with 4 bytes gives 41 42 00 00.
		final ByteBuffer buffer = ByteBuffer.allocate(this.bytesNumber);

		ByteBuffer bytes;
		try {
			bytes = this.encoding.getCharsetEncoder()
						.encode(CharBuffer.wrap(value));
		} catch (final CharacterCodingException x) {
			throw new ConverterException(String.format("i18n|domain.datatype.string.mapping|%s|%s", value, this.encoding.getCharsetName()));
		}
		// Counts encoded bytes, not characters: in UTF-8 one "ä" needs 2 bytes, so it exceeds a
		// 1-byte field.
		if (bytes.remaining() > this.bytesNumber) {
			throw new ConverterException(String.format("i18n|domain.datatype.string.excess|%s|%d", value, this.bytesNumber));
		}
		buffer.put(bytes);

		return buffer.array();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), this.bytesNumber, this.encoding);
	}

	@Override
	public boolean equals(final Object that) {
		if (Objects.isNull(that)) {
			return false;
		}
		if (!Objects.equals(getClass(), that.getClass())) {
			return false;
		}
		StringDatatype casted = (StringDatatype) that;
		return this.bytesNumber == casted.bytesNumber && Objects.equals(this.encoding, casted.encoding);
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{bytesNumber=%d,encoding=%s}", getClass().getSimpleName(), System.identityHashCode(this), hashCode(), this.bytesNumber, this.encoding);
	}
}
