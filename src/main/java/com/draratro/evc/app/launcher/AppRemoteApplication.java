/*
 * Application subclass that, when the process starts, builds a DefaultSmartConnectConfig from the
 * app's own version name and registers it through LwmDatabaseHelper using the content resolver,
 * keeping the outcome in a flag. It also stores itself in a static field so other code can reach a
 * Context without being handed one.
 */
package com.draratro.evc.app.launcher;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draratro.evc.app.launcher.smartconnect.LwmDatabaseHelper;
import com.draratro.evc.app.launcher.smartconnect.a.SmartConnectConfig;
import com.draratro.evc.app.launcher.smartconnect.a.a.DefaultSmartConnectConfig;
import com.draratro.evc.app.launcher.util.Logger;

public class AppRemoteApplication extends Application{
    /**
     * Set only at the end of onCreate, so getAppContext returns null before then, including while
     * registerApp runs.
     */
    private static AppRemoteApplication instance = null;
    private DefaultSmartConnectConfig appInfo = null;
    private boolean registered = false;
    String TAG = "AppRemoteApplication";
    
    public static Context getAppContext(){
        return AppRemoteApplication.instance;
    }
    
    public DefaultSmartConnectConfig getAppInfo(){
        return this.appInfo;
    }
    
    public void setRegistered(boolean enabled){
        this.registered = enabled;
    }
    
    /**
     * Below API level 14 this returns false without trying, and any exception from registerHostApp
     * is logged and also reported as false, so callers see one failure value.
     */
    public boolean registerAha(SmartConnectConfig appInfo){
        boolean result = false;
        if(Build.VERSION.SDK_INT<14){
            return false;
        }
        try{
            result = LwmDatabaseHelper.registerHostApp(getContentResolver(), appInfo);
        }catch (Exception e) {
            Logger.debug(TAG, "Failed registering AHA with LWM.");
            result = false;
        }
        return result;
    }
    
    public boolean registerApp(){
        // Replaced on every call, so getAppInfo reflects the latest attempt even when registration
        // failed.
        appInfo = new DefaultSmartConnectConfig(getVersionName());
        return registerAha(appInfo);
    }
    
    public String getVersionName(){
        // Returned when the package manager cannot find this package.
        String versionName = "0.0.0";
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
           Logger.debug(TAG, "Failed retrieving version.");
        }
        return versionName;
    }
    
    public boolean isRegistered(){
        return registered;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        registered = registerApp();
        instance = this;
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
