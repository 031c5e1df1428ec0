/*
 * Stand-in for the ad service's signal obfuscation: the ad service is not rebuilt here, so the
 * signal is copied as it is.
 */
package com.google.ads;

public class ag {
  public void a(byte[] in, byte[] out) {
    System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
  }
}
