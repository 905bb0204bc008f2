/*
 * Chooses a layout scale factor from the screen's size class. Each size bucket reads its value
 * from its own string resource.
 */
package com.draratro.evc.app.launcher.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.draratro.evc.app.launcher.R;

public class ScreenScaleUtils {

    /**
     * Returns the scale factor configured for the screen's smallest width.
     *
     * @param context the context
     * @return the screen scale
     */
    public static float getScreenScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Screens under 600dp smallest width, and older devices below the xlarge class, keep this
        // 1.0.
        float scale = 1.0f;

        // smallestScreenWidthDp exists from API 13; older devices fall back to the screen layout
        // size class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (configuration.smallestScreenWidthDp >= 600 && configuration.smallestScreenWidthDp < 720) {
                // The buckets are half-open: 600 to 719, 720 to 799, then 800 and up; for example,
                // 768dp uses the sw720dp factor. A resource string that does not parse as a float
                // throws NumberFormatException.
                scale = Float.valueOf(context.getResources().getString(R.string.scale_factor_sw600dp));
            } else if (configuration.smallestScreenWidthDp >= 720 && configuration.smallestScreenWidthDp < 800) {
                scale = Float.valueOf(context.getResources().getString(R.string.scale_factor_sw720dp));
            } else if (configuration.smallestScreenWidthDp >= 800) {
                scale = Float.valueOf(context.getResources().getString(R.string.scale_factor_sw800dp));
            }

        } else {
            // Only sizes above LARGE, that is XLARGE, get the sw800dp factor.
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                scale = Float.valueOf(context.getResources().getString(R.string.scale_factor_sw800dp));
            }
        }
        return scale;
    }
}
