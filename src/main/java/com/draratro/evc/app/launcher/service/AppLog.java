/*
 * Gates logcat output behind two static settings that initLogging fills in from the installed
 * package. Logging is on only when the app is debuggable, and an integer threshold from manifest
 * metadata picks which severities pass. Every method is synchronized on the class, so
 * initialization and log calls never interleave.
 */
package com.draratro.evc.app.launcher.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * デバッグログマクロクラス
 */
public class AppLog
{

    /**
     * 0 means output is on; any other value suppresses every level.
     */
    public static int debug_flag = 1;
    public static int log_level = 0;

    public synchronized static void initLogging(Context context) {
    	debug_flag = 1;
		ApplicationInfo appInfo;
		PackageManager pm = context.getPackageManager();
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA );
	    	Bundle metaData = appInfo.metaData;
	    	log_level = metaData.getInt("loglevel");

	    	appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
	        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
	        	debug_flag = 0;
	        }
		} catch (PackageManager.NameNotFoundException e) {
		}

    }

    public synchronized static void debug(String TAG, String msg) {
        // Each level passes when log_level is at most its rank: debug 1, info 2, warn 3, error 4.
        // For example, log_level 2 lets info, warn and error through and drops debug.
        if (debug_flag == 0 && log_level <= 1) {
            Log.d(TAG, msg);
        }
    }

    public synchronized static void info(String TAG, String msg) {
        if (debug_flag == 0 && log_level <= 2) {
            Log.i(TAG, msg);
        }
    }

    public synchronized static void warn(String TAG, String msg) {
        if (debug_flag == 0 && log_level <= 3) {
            Log.w(TAG, msg);
        }
    }

    public synchronized static void error(String TAG, String msg) {
        if (debug_flag == 0 && log_level <= 4) {
            Log.e(TAG, msg);
        }
    }
}
