package com.draratro.evc.app.launcher.smartconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for LiveWare install/uninstall events.
 *
 */
public class LiveWareInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions are handled; any other action is ignored.
        if (intent.getAction().equals("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED")) {
            onLiveWareUninstalled();
        } else if (intent.getAction().equals("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_INSTALLED")) {
            onLiveWareInstalled();
        }
    }

    /**
     * Override if you want to handle LiveWare install event.
     */    
    public void onLiveWareInstalled() {
        
    }

    /**
     * Override if you want to handle LiveWare uninstall event.
     */    
    public void onLiveWareUninstalled() {
        
    }
}
