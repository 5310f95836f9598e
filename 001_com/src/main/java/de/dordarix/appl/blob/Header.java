/*
 * Packs a function code into the high nibble and a four-bit modifier into the low nibble of one
 * header byte.
 */
package de.dordarix.appl.blob;

public record Header(byte value) {
  public Header(Function function) {
    this(function.getCode(), (byte) 0);
  }

  public Header(Function function, byte more) {
    this(function.getCode(), more);
  }

  public Header(byte code, byte more) {
    // For example, SEGMENT (2) with more 5 gives 0x25, and COMMAND (15) gives 0xF0, stored as the
    // negative byte -16.
    this((byte) (code << 4 | more));

    // Checked only when assertions are enabled, and only after packing: wider values would spill
    // into the other nibble.
    assert code >> 4 == 0 && more >> 4 == 0;
  }

  public enum Function {
    INFO((byte) 1),
    SEGMENT((byte) 2),
    LAST_SEGMENT((byte) 3),
    CRC_SIGNATURE((byte) 4),
    COMMAND((byte) 15);

    private final byte code;

    Function(byte code) {
      this.code = code;
    }

    public byte getCode() {
      return code;
    }
  }
}
