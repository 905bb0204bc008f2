package com.draratro.evc.app.launcher.actionbar;

import android.app.Activity;

/**
 * Variant of {@link NativeActionBarHelper} with the same behaviour.
 */
public class LegacyNativeActionBarHelper extends NativeActionBarHelper {
    /**
     * Simple constructor.
     *
     * @param activity the activity whose action bar is used
     */
    protected LegacyNativeActionBarHelper(Activity activity) {
        // Adds nothing; all behaviour comes from NativeActionBarHelper.
        super (activity);
    }
}
