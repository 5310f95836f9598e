/*
 * Reverses the order of a byte array, so {1, 2, 3} becomes {3, 2, 1}.
 */
package de.dordarix.appl.domain.util;

/**
 * Convenience class for {@code byte[]} methods.
 *
 */
public interface ByteArrays {
  static byte[] reverse(final byte[] bytes) {
    // Arrays of length 0 or 1 are returned as-is, not copied.
    if (bytes.length <= 1) {
      return bytes;
    }
    final byte[] reversed= new byte[bytes.length];
    for (int i= 0; i < bytes.length; i++) {
      reversed[bytes.length - i - 1]= bytes[i];
    }
    return reversed;
  }
}
