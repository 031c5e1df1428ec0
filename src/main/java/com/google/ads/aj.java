/*
 * Abstract builder that packs values into bytes and returns them as an encoded string. buildSignal
 * makes a fresh at writer over a byte stream. The subclass then writes tagged fields through the
 * a(int,long) and a(int,String) helpers inside b or c. The bytes are flushed and passed to
 * a(byte[],String), which frames, hashes and optionally keys them. signalOutput and signalBytes
 * are replaced by each startSignal, so builds must not overlap. Field a keeps the last touch-up
 * event, and b keeps display metrics for scaling coordinates.
 */
package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Base class for builders that encode request information into a signal string. Values are written
 * as tagged longs and strings, and the result can be encrypted with a key.
 */
public abstract class aj implements ai {

  /*
   * Constructs a new builder.
   */
  protected aj(Context context) {
    // If display metrics can't be read, a density of 1.0 is used, so a(int,int,int) leaves
    // coordinates unscaled.
    try {
      b = context.getResources().getDisplayMetrics();
    } catch (UnsupportedOperationException e) {
      b = new DisplayMetrics();
      b.density = 1.0f;
    }
  }

  /**
   * Writes the fields of a signal built without a key.
   */
  protected abstract void b(Context context);

  /**
   * Writes the fields of a signal built with a key.
   */
  protected abstract void c(Context context);

  /**
   * Builds the signal without an encryption key.
   */
  @Override
  public String a(Context context) {
    return buildSignal(context, null, false);
  }

  @Override
  public String a(Context context, String encryptionKey) {
    // The keyed variant always writes c's fields. The key itself is applied only when it is
    // non-empty.
    return buildSignal(context, encryptionKey, true);
  }

  public void a(MotionEvent event) {
    // Only ACTION_UP events are kept. The previous copy is recycled before obtain makes a new one.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (a != null) {
        a.recycle();
      }
      a = MotionEvent.obtain(event);
    }
  }

  public void a(int x, int y, int eventTime) {
    if (a != null) {
      a.recycle();
    }
    // Coordinates are scaled by density: x=10 at density 2.0 gives 20.0.
    a = MotionEvent.obtain(0L, eventTime, MotionEvent.ACTION_UP,
        x * b.density, y * b.density, 0, 0, 0, 0, 0, 0, 0);
  }

  private String buildSignal(Context context, String encryptionKey, boolean populateExtended) {
    try {
      startSignal();
      if (populateExtended) {
        c(context);
      } else {
        b(context);
      }
      byte[] rawSignal = finishSignal();
      String encodedSignal;
      // An empty payload, and each exception type below, returns a fixed number string instead of
      // an encoded signal.
      if (rawSignal.length == 0) {
        encodedSignal = Integer.toString(5);
      } else {
        encodedSignal = a(rawSignal, encryptionKey);
      }
      return encodedSignal;
    } catch (NoSuchAlgorithmException e) {
      return Integer.toString(7);
    } catch (UnsupportedEncodingException e) {
      return Integer.toString(7);
    } catch (IOException e) {
      return Integer.toString(3);
    }
  }

  protected void a(int key, long value) throws IOException {
    signalOutput.a(key, value);
  }

  protected void a(int key, String value) throws IOException {
    signalOutput.a(key, value);
  }

  private void startSignal() {
    signalBytes = new ByteArrayOutputStream();
    signalOutput = at.a(signalBytes);
  }

  private byte[] finishSignal() throws IOException {
    signalOutput.a();
    return signalBytes.toByteArray();
  }

  public String a(byte[] payload, String encryptionKey)
      throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
    final int BLOCK_SIZE = 240;
    // Payloads over 239 bytes are replaced by a fresh signal holding only field 20 set to 1.
    // Because startSignal runs again, the writer fields are replaced too.
    if (payload.length > BLOCK_SIZE - 1) {
      startSignal();
      a(20, 1);
      payload = finishSignal();
    }
    byte[] block;
    // Block is one length byte, the payload, then random padding, always 240 bytes: a 100-byte
    // payload gets 139 padding bytes, and a 239-byte one gets none.
    if (payload.length < BLOCK_SIZE - 1) {
      byte[] padding = new byte[BLOCK_SIZE - payload.length - 1];
      new SecureRandom().nextBytes(padding);
      block = ByteBuffer.allocate(BLOCK_SIZE)
          .put((byte) payload.length)
          .put(payload)
          .put(padding)
          .array();
    } else {
      block = ByteBuffer.allocate(BLOCK_SIZE)
          .put((byte) payload.length)
          .put(payload)
          .array();
    }

    MessageDigest md = MessageDigest.getInstance("MD5");
    md.update(block);
    byte[] digest = md.digest();

    // The 16-byte MD5 digest goes before the block, giving 256 bytes, the size of the target
    // array.
    byte[] signal = ByteBuffer.allocate(BLOCK_SIZE + digest.length)
        .put(digest)
        .put(block)
        .array();

    byte[] obfuscatedSignal = new byte[256];
    new ag().a(signal, obfuscatedSignal);
    if (encryptionKey != null && encryptionKey.length() > 0) {
      a(encryptionKey, obfuscatedSignal);
    }
    return ap.a(obfuscatedSignal, false);
  }

  public void a(String encryptionKey, byte[] signal) throws UnsupportedEncodingException {
    // The key is cut to 32 characters before UTF-8 encoding, so multibyte characters can still
    // yield more than 32 bytes.
    if (encryptionKey.length() > 32) {
      encryptionKey = encryptionKey.substring(0, 32);
    }

    byte[] keyDataBytes = encryptionKey.getBytes("UTF-8");
    new aq(keyDataBytes).a(signal);
  }

  private at signalOutput = null;
  private ByteArrayOutputStream signalBytes = null;
  public MotionEvent a = null;
  public DisplayMetrics b = null;
}
