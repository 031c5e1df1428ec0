package at.lorvavik.gratizone.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class ImageQuality {

    /**
     * Size of default image quality.
     */
    public static int getImageQuality(Context context) {
        return getImageQuality(context, 0);
    }

    /**
     * Size of default image quality with given modification (+-).
     */
    public static int getImageQuality(Context context, int addQuality) {
       // Falls back to 1 if the preference is missing, not a number, or anything else throws; the
       // clamp is skipped in that case.
       int result = 1;
       
       try {
           // Example: stored "2" with addQuality +1 gives 3, clamped to 2; stored "0" with -1
           // gives -1, clamped to 0.
           result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("image_quality", "1")) + addQuality;
           
           // Clamp to the range 0..2
           if (result < 0)
               result = 0;
           else if (result > 2)
               result = 2;
           
       } catch (Exception e) {
           
       }
       
       return result;
    }
}
