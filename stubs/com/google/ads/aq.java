/*
 * Stand-in for the ad service's keyed signal step: the ad service is not rebuilt here; the
 * signal is XORed with the key bytes.
 */
package com.google.ads;

public class aq {
  private final byte[] key;

  public aq(byte[] key) {
    this.key = key;
  }

  public void a(byte[] signal) {
    for (int i = 0; i < signal.length && key.length > 0; i++) {
      signal[i] ^= key[i % key.length];
    }
  }
}
