/*
 * A base activity that applies the user's display preferences each time it comes to the
 * foreground: fullscreen, a hidden soft keyboard, a forced orientation and an optional wake lock
 * on the screen. onCreate loads the default shared preferences and the input method manager.
 * onResume reads the preferences, then creates and acquires the wake lock. onPause releases the
 * lock, so it is held only between a resume and the next pause. Subclasses can read the same
 * preferences through the protected field.
 */
package at.lorvavik.medialib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class AbstractSherlockFragmentActivity extends SherlockFragmentActivity {

    /**
     * These are the default shared preferences, set in onCreate and read on every resume; onResume
     * relies on onCreate having run first.
     */
    protected SharedPreferences prefs;
    private InputMethodManager imm;
    /**
     * Holds the wake lock made for the current resume, or null when the display preference asks
     * for none.
     */
    private WakeLock wl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The boolean "full" turns fullscreen on and defaults to false when unset.
        if (prefs.getBoolean("full", false)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // setSystemUiVisibility exists only from Honeycomb on, and it applies only if the
            // current layout has a view with the id root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final View view = findViewById(R.id.root);
                if (view != null) {
                    view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                }
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // apply the orientation preference
        if (prefs != null && prefs.getString("orientation", "default").equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (prefs != null && prefs.getString("orientation", "default").equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The "display" preference is a string that defaults to "0": "1" keeps the screen dim, "2"
        // keeps it bright, "3" also keeps the keyboard light on, and any other value takes no
        // lock.
        final String power_consumption = prefs.getString("display", "0");
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Cleared first, so that a lock left from an earlier resume does not stay in the field
        // when the preference is now "0".
        wl = null;
        if (power_consumption.equals("1")) {
            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "power_cons");

        } else if (power_consumption.equals("2")) {
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "power_cons");

        } else if (power_consumption.equals("3")) {
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "power_cons");
        }

        // Only a lock made for this resume is acquired; "0" leaves wl empty.
        if (wl != null) {
            wl.acquire();
        }
    }

    @Override
    public void onPause() {
        // Releases the lock acquired in onResume before the superclass pause runs.
        if (wl != null) {
            wl.release();
        }
        super.onPause();
    }

}
