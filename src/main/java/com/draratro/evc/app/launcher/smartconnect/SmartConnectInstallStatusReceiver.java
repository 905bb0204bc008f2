/*
 * Reacts to package install and removal broadcasts for one fixed package name. Each matching
 * change is forwarded two ways: SmartConnectService is started with the matching
 * ACTION_LWM_INSTALLED or ACTION_LWM_UNINSTALLED action, and a broadcast with the same action goes
 * out, which the extension settings screens listen for. Broadcasts for any other package are
 * ignored.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmartConnectInstallStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if( Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ) {
            // The package name is the scheme-specific part of the package: data URI, so
            // package:x.y yields x.y; the null check covers a URI without that part.
            String installedApp = intent.getData().getEncodedSchemeSpecificPart();
            if ( null != installedApp &&
                 installedApp.equals("com.sonyericsson.extras.liveware") ) {
                // The service gets the change through onStartCommand, independently of whoever
                // receives the broadcast that follows.
                Intent serviceIntent = new Intent(context.getApplicationContext(), SmartConnectService.class);
                serviceIntent.setAction("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_INSTALLED");
                context.startService(serviceIntent);
                context.sendBroadcast(new Intent("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_INSTALLED"));
            }
        }
        else if( Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) ) {
            String uninstalledApp = intent.getData().getEncodedSchemeSpecificPart();
            if( null != uninstalledApp &&
                uninstalledApp.equals("com.sonyericsson.extras.liveware") ){
                Intent serviceIntent = new Intent(context.getApplicationContext(), SmartConnectService.class);
                serviceIntent.setAction("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED");
                context.startService(serviceIntent);
                context.sendBroadcast( new Intent( "com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED" ) );
            }
        }
    }
}
