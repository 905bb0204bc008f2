/*
 * Turns one specific broadcast into a service start. When the action is the SPP accept-connect
 * action, it starts TandemService in this package with the SppServiceConnect action. It also
 * copies the byte-array extra it received under a new key. Broadcasts with other actions are
 * ignored.
 */
package com.draratro.evc.app.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class TandemSppConnectBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.draratro.evc.app.launcher.service.spp_accept_connect")) {
            ComponentName name = new ComponentName("com.draratro.evc.app.launcher", "com.draratro.evc.app.launcher.TandemService");
            Intent startIntent = new Intent();
            startIntent.setAction("com.draratro.evc.app.launcher.SppServiceConnect");
            startIntent.setComponent(name);
            startIntent.putExtra("TANDEM_INTENT_SOURCE_PAYLOAD", intent.getByteArrayExtra("com.draratro.evc.app.launcher.source"));
            // From API 26 a background start must go through startForegroundService, and the
            // started service is then expected to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(startIntent);
            } else {
                context.startService(startIntent);
            }
        }
    }
}
