/*
 * Frames data as one header byte followed by a payload; the byte-array constructor splits raw
 * bytes and toRawData joins them back, so the two round-trip.
 */
package de.dordarix.appl.blob;

import java.util.Arrays;
import java.util.Objects;

public record Block(Header header, byte...payload) {
  public Block {
    Objects.requireNonNull(header);
  }

  public Block(byte[] raw) {
    // An empty array fails on raw[0], and a one-byte array yields an empty payload.
    this(new Header(raw[0]), Arrays.copyOfRange(raw, 1, raw.length));
  }

  public Block(Header.Function function, byte...payload) {
    this(new Header(function), payload);
  }

  public Block(Header.Function function, byte more, byte...payload) {
    this(new Header(function, more), payload);
  }

  public byte[] toRawData() {
    var raw = new byte[1 + payload.length];
    raw[0] = header.value();
    System.arraycopy(payload, 0, raw, 1, payload.length);
    return raw;
  }
}
