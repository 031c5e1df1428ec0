/*
 * Sends the loading broadcasts, which carry only an action; the listing activity receives all
 * three, toggling its progress spinner on start and end and showing a server error toast on error.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.content.Intent;

public class LoadingUtil {
  public static final String LOADING_START = "at.lorvavik.loading.start";
  public static final String LOADING_END = "at.lorvavik.loading.end";
  public static final String LOADING_ERROR = "at.lorvavik.loading.error";

  public static void startLoading(Context context) {
    context.sendBroadcast(new Intent(LOADING_START));
  }

  public static void stopLoading(Context context) {
    context.sendBroadcast(new Intent(LOADING_END));
  }

  public static void errorLoading(Context context) {
    context.sendBroadcast(new Intent(LOADING_ERROR));
  }
}
