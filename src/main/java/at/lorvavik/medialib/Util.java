/*
 * Shows a long toast telling the user that a feature is not yet implemented.
 */
package at.lorvavik.medialib;

import android.content.Context;
import android.widget.Toast;

public class Util {

    public static void notYetImplemented(Context context) {
        Toast.makeText(context, "NOT YET IMPLEMENTED", Toast.LENGTH_LONG).show();
    }
}
