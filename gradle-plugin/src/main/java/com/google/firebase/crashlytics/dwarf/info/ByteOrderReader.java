package com.google.firebase.crashlytics.dwarf.info;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a long value out of a byte array of up to 8 bytes in a given byte order.
 */
public class ByteOrderReader {

  private final ByteOrder byteOrder;

  public ByteOrderReader(ByteOrder byteOrder) {
    this.byteOrder = byteOrder;
  }

  public long readLong(byte[] data) {
    return readLongInOrder(data, byteOrder);
  }

  /**
   * Inputs of 0 to 8 bytes are zero-extended, never sign-extended; longer arrays throw. Example:
   * {0x01, 0x02} big-endian gives 0x0102 = 258.
   */
  private static long readLongInOrder(byte[] data, ByteOrder order) {
    int length = data.length;
    byte[] copy = new byte[8];
    int offset = order == ByteOrder.BIG_ENDIAN ? 8 - length : 0;
    System.arraycopy(data, 0, copy, offset, length);
    return ByteBuffer.wrap(copy).order(order).getLong();
  }
}
