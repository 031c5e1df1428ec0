/*
 * Stand-in for the ad service's signal builder type, which aj in src/main implements: the ad
 * service is not rebuilt here.
 */
package com.google.ads;

import android.content.Context;

public interface ai {
  String a(Context context);

  String a(Context context, String encryptionKey);
}
