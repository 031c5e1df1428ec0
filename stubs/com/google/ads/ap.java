/*
 * Stand-in for the ad service's signal encoding: the ad service is not rebuilt here; it hands on
 * to the platform's web-safe Base64.
 */
package com.google.ads;

import android.util.Base64;

public class ap {
  public static String a(byte[] data, boolean padded) {
    int flags = Base64.URL_SAFE | Base64.NO_WRAP | (padded ? 0 : Base64.NO_PADDING);
    return Base64.encodeToString(data, flags);
  }
}
