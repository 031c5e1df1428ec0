package com.google.ads;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes varint-encoded tagged fields to a stream.
 * {@link at} buffers data before passing it on to the stream.
 */
public final class at {

  /**
   * When output is null, any write past the buffer's capacity throws a.
   */
  private final OutputStream output;
  private final byte[] buffer;
  /**
   * The write position in buffer, its capacity, and the total bytes accepted so far.
   */
  private int position;
  private final int limit;
  private int totalBytesWritten = 0;
  /**
   * Thrown by refreshBuffer when the buffer is full and output is null.
   */
  public static class a extends IOException {
    a() {
      super("CodedOutputStream was writing to a flat byte array and ran out of space.");
    }
  }

  private at(OutputStream output, byte[] buffer) {
    this.output = output;
    this.buffer = buffer;
    this.position = 0;
    this.limit = buffer.length;
  }

  /**
   * Create a new {@link at} using the given output stream
   * with a buffer size of 4KB.
   */
  public static at a(OutputStream output) {
    return a(output, 4096);
  }

  /**
   * Create a new {@link at} using the given output stream
   * with the provided buffer size.
   */
  public static at a(OutputStream output,
      int bufferSize) {
    return new at(output, new byte[bufferSize]);
  }

  /**
   * Wire type 0 is followed by a varint value.
   */
  public void a(int id, long value) throws IOException {
    // The tag is written first and the value after it, which is the field's layout on the wire.
    this.a(id, 0);
    this.a(value);
  }

  public void a(int id, String value) throws IOException {
    // Wire type 2 is followed by a byte length and the bytes.
    this.a(id, 2);
    this.a(value);
  }

  public void a(long value) throws IOException {
    b(value);
  }

  public void a(String value) throws IOException {
    // getBytes with a charset name declares UnsupportedEncodingException, an IOException.
    // Multi-byte characters make the byte length exceed the character count.
    byte[] valueBytes = value.getBytes("UTF-8");
    // The UTF-8 byte count is written, not the character count.
    b(valueBytes.length);
    a(valueBytes);
  }

  private void refreshBuffer() throws IOException {
    // Without a stream, a full buffer cannot be emptied, so writing past capacity throws.
    if (output == null) {
      throw new a();
    }
    // Writes only the filled part, indexes 0 to position - 1.
    output.write(buffer, 0, position);
    position = 0;
  }

  /**
   * Flushes the stream and forces any buffered bytes to be written. This does
   * not flush the underlying OutputStream.
   */
  public void a() throws IOException {
    if (output != null) {
      // Flush the buffer.
      refreshBuffer();
    }
  }

  public void a(final byte value) throws IOException {
    // A full buffer is flushed before the next byte is stored.
    if (position == limit) {
      refreshBuffer();
    }
    buffer[position++] = value;
    totalBytesWritten++;
  }

  public void a(final int value) throws IOException {
    // Only the low 8 bits are kept, so 300 is stored as 0x2C.
    a((byte) value);
  }

  public void a(final byte[] value) throws IOException {
    a(value, 0, value.length);
  }

  public void a(final byte[] value, int offset, int length)
      throws IOException {
    if (limit - position >= length) {
      // We have room in the current buffer.
      System.arraycopy(value, offset, buffer, position, length);
      position += length;
      totalBytesWritten += length;
    } else {
      // Write extends past current buffer. Fill the rest of this buffer and
      // flush.
      final int bytesWritten = limit - position;
      System.arraycopy(value, offset, buffer, position, bytesWritten);
      offset += bytesWritten;
      length -= bytesWritten;
      // Marks the buffer as full, so refreshBuffer writes all limit bytes.
      position = limit;
      totalBytesWritten += bytesWritten;
      refreshBuffer();

      // Now deal with the rest.
      // Since we have an output stream, this is our buffer
      // and buffer offset == 0
      if (length <= limit) {
        // Fits in new buffer.
        System.arraycopy(value, offset, buffer, 0, length);
        position = length;
      } else {
        // Write is very big. Let's do it all at once.
        output.write(value, offset, length);
      }
      // Counts the remainder in both branches.
      totalBytesWritten += length;
    }
  }

  public void a(final int fieldNumber, final int wireType)
      throws IOException {
    // Whatever au.a returns is written as one varint.
    b(au.a(fieldNumber, wireType));
  }

  /**
   * Varint: 7 bits per byte, low bits first, high bit set on all but the last byte. For example,
   * 300 becomes 0xAC 0x02. Negative ints take 5 bytes because of the unsigned shift.
   */
  public void b(int value) throws IOException {
    while (true) {
      // No bits remain above the low 7, so this is the last byte, written with its high bit clear.
      if ((value & ~0x7F) == 0) {
        a(value);
        return;
      } else {
        a((value & 0x7F) | 0x80);
        // The unsigned shift fills with zeros, so a negative value reaches 0. A signed shift would
        // keep the sign bits and never end the loop.
        value >>>= 7;
      }
    }
  }

  /**
   * Same encoding for longs, where a negative value takes 10 bytes.
   */
  public void b(long value) throws IOException {
    while (true) {
      if ((value & ~0x7FL) == 0) {
        // The value fits in 7 bits here, so the int cast loses nothing.
        a((int) value);
        return;
      } else {
        // The cast keeps the low 32 bits, which is enough for the 7 bits masked out next.
        a(((int) value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }
}
