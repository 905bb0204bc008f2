/*
 * A static helper so callers can drop a layout listener with one call at any SDK level. The
 * annotation silences the warning from the older method in the else branch.
 */
package com.draratro.evc.app.launcher.util;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Removes a global layout listener with the call the running SDK level offers.
 */
public class GlobalLayoutHelper {

    /**
     * From Jelly Bean on removeOnGlobalLayoutListener is used; before it, the older
     * removeGlobalOnLayoutListener does the same.
     *
     * @param observer the observer the listener was added to
     * @param listener the listener to remove
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // JELLY_BEAN is API 16; below it only the older name exists, so the new one cannot be
        // called there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }
}
