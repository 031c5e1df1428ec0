/*
 * Stand-in for the ad service's field tag helper that at in src/main calls: the ad
 * service is not rebuilt here. A tag is the field number shifted left by three bits with the wire
 * type in the low bits.
 */
package com.google.ads;

public class au {
  public static int a(int fieldNumber, int wireType) {
    return (fieldNumber << 3) | wireType;
  }
}
