/*
 * Decodes fixed-width unsigned integers, LEB128 varints and NUL-terminated strings from one cursor
 * over a duplicate of the given buffer. Every read goes through readBytes, which checks the
 * remaining length before consuming anything. Callers seek, then read fields in order, and each
 * read advances the shared position.
 */
package com.google.firebase.crashlytics.internal.io.binary;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Random-access reads over the bytes of a whole file, in the file's byte order. Every position is
 * an absolute file offset; reading past the end throws EOFException.
 */
public class ByteReader {

  private final ByteBuffer buffer;

  public ByteReader(ByteBuffer buffer, ByteOrder byteOrder) {
    // The duplicate has its own position and order, so seeking here never moves the caller's
    // buffer.
    this.buffer = buffer.duplicate().order(byteOrder);
  }

  public void seek(long position) throws IOException {
    if (position < 0 || position > buffer.limit()) {
      throw new EOFException("Offset " + position + " is outside the file");
    }
    buffer.position((int) position);
  }

  public long position() {
    return buffer.position();
  }

  public byte readByte() throws IOException {
    return readBytes(1)[0];
  }

  public byte[] readBytes(long count) throws IOException {
    if (count < 0 || count > buffer.remaining()) {
      throw new EOFException("Cannot read " + count + " bytes at offset " + buffer.position());
    }
    byte[] bytes = new byte[(int) count];
    buffer.get(bytes);
    return bytes;
  }

  public int readUnsignedInt(int byteCount) throws IOException {
    return (int) readUnsignedLong(byteCount);
  }

  /** Reads 1 to 8 bytes, zero-extended: 4 bytes of 0xff give 0xffffffffL. */
  public long readUnsignedLong(int byteCount) throws IOException {
    byte[] bytes = readBytes(byteCount);
    long value = 0;
    for (int i = 0; i < byteCount; i++) {
      // Little-endian walks the array backwards, so bytes 01 02 give 0x0201.
      int index = buffer.order() == ByteOrder.LITTLE_ENDIAN ? byteCount - 1 - i : i;
      value = (value << 8) | (bytes[index] & 0xffL);
    }
    return value;
  }

  public int readUleb128() throws IOException {
    long value = 0;
    int shift = 0;
    byte b;
    do {
      b = readByte();
      // Takes the low seven bits of each byte, lowest group first, and bit 0x80 means more bytes
      // follow. E5 8E 26 gives 101 + (14 << 7) + (38 << 14) = 624485.
      value |= (long) (b & 0x7f) << shift;
      shift += 7;
    } while ((b & 0x80) != 0);
    return (int) value;
  }

  public long readSleb128() throws IOException {
    long value = 0;
    int shift = 0;
    byte b;
    do {
      b = readByte();
      value |= (long) (b & 0x7f) << shift;
      shift += 7;
    } while ((b & 0x80) != 0);
    // Sign-extends from bit 0x40 of the last byte, so the single byte 7F gives -1. Java masks a
    // long shift of 64 to 0, which is why the shift is checked first.
    if (shift < 64 && (b & 0x40) != 0) {
      value |= -1L << shift;
    }
    return value;
  }

  /** Reads a NUL-terminated string and moves past its terminator. */
  public String readString(Charset charset) throws IOException {
    int start = buffer.position();
    int end = start;
    // Absolute get leaves the position alone. Without a NUL, end reaches the limit and readByte
    // below throws EOFException.
    while (end < buffer.limit() && buffer.get(end) != 0) {
      end++;
    }
    byte[] bytes = readBytes(end - start);
    readByte();
    return new String(bytes, charset);
  }
}
