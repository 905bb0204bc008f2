package com.draratro.evc.app.launcher.smartconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.draratro.evc.app.launcher.settings.PreferenceActivityBase;

import java.util.List;

/**
 * 
 * A convenience class that will check if the LiveWare application is installed on device.
 *
 */
public class LiveWareInstallChecker extends PreferenceActivityBase
{

    public LiveWareInstallChecker(Activity activity)
    {
        super(activity);
    }

    /**
     * @param context context
     * @return true if LWM is installed on device.
     */
    static boolean isLiveWareInstalled(Context context) {
        // Installed means at least one activity resolves for an intent limited to the LiveWare
        // package. A null or empty result means not installed.
        final Intent intent = new Intent();
        intent.setPackage("com.sonyericsson.extras.liveware");
        final PackageManager manager = context.getPackageManager();
        final List<ResolveInfo> activities = manager.queryIntentActivities(intent, 0);
        if (activities == null || activities.size() == 0)
            return false;
        return true;
    }
}
