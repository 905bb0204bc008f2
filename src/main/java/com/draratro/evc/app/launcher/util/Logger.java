/*
 * Writes to Android's Log at debug, info, warn and error levels, gated by two static settings.
 * init turns logging on only when the app is debuggable and reads a numeric level from the
 * "loglevel" manifest meta-data. Each output method returns early unless logging is on and the
 * level is at or below that method's threshold: 1 for debug, 2 for info, 3 for warn, 4 for error.
 * Overloads without a tag use the caller's source file name, found by walking the thread's stack
 * trace.
 */
package com.draratro.evc.app.launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Used to print output for debugging.
 *
 */
public class Logger {

	/**
	 * The fixed index 4 counts back past the stack lookup, this helper and the public Logger
	 * method, so the name comes from whoever called Logger; a call from any other depth reports a
	 * different frame.
	 */
	private static synchronized String currentMethodName() {
		return Thread.currentThread().getStackTrace()[4].getMethodName();
	}

	/**
	 * One frame shallower than the private helpers, because it is reached without an intermediate
	 * Logger method.
	 */
	public static synchronized String callerMethodName() {
		return Thread.currentThread().getStackTrace()[3].getMethodName();
	}

	private static synchronized String currentFileName() {
		return Thread.currentThread().getStackTrace()[4].getFileName();
	}
	/**
	 * Nonzero silences every output method; it starts at 1, so nothing is logged until init finds
	 * the debuggable flag.
	 */
	public static int logDisabled = 1;
	/**
	 * Lower is more detailed: at 0 or 1 all levels print, while at 5 or above even errors are
	 * dropped.
	 */
	public static int logLevel = 0;	/* Detailed */

	/**
	 * Initializes logger.
	 *
	 * @param context	Your android.content.Context.
	 */
	public static synchronized void init(final Context context) {
		try {
			// Reset first so a repeated init re-derives the flag rather than keeping an earlier
			// enable.
			logDisabled = 1;
			PackageManager pkgManager = context.getPackageManager();
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing "loglevel" key reads as 0, the most detailed level.
			logLevel = appInfo.metaData.getInt("loglevel");

			// The meta-data request is not needed for flags, so a second lookup with flags 0 is
			// used.
			appInfo = pkgManager.getApplicationInfo(context.getPackageName(), 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
				logDisabled = 0;
			}
		} catch (PackageManager.NameNotFoundException e) {
			/* no problem */
		}
	}

	public static synchronized void debug(final String msg) {
		if (logDisabled != 0) {
			return;
		}
		// With logLevel 2, debug output is dropped here, while info still passes its 2 < logLevel
		// check.
		if (1 < logLevel) {
			return;
		}

		Log.d(currentFileName(), msg);
	}

	public static synchronized void debug(final String tag, final String msg) {
		if (logDisabled != 0) {
			return;
		}
		if (1 < logLevel) {
			return;
		}

		Log.d(tag, msg);
	}

	public static synchronized void debug(final String tag, final String msg, final Throwable tr) {
		if (logDisabled != 0) {
			return;
		}
		if (1 < logLevel) {
			return;
		}

		Log.d(tag, msg, tr);
	}

	public static synchronized void debugCurrentMethod() {
		if (logDisabled != 0) {
			return;
		}
		if (1 < logLevel) {
			return;
		}

		Log.d(currentFileName(), currentMethodName());
	}

	public static synchronized void info(final String msg) {
		if (logDisabled != 0) {
			return;
		}
		if (2 < logLevel) {
			return;
		}

		Log.i(currentFileName(), msg);
	}

	public static synchronized void info(final String tag, final String msg) {
		if (logDisabled != 0) {
			return;
		}
		if (2 < logLevel) {
			return;
		}

		Log.i(tag, msg);
	}

	public static synchronized void error(final String tag, final String msg, final Throwable tr) {
		if (logDisabled != 0) {
			return;
		}
		if (4 < logLevel) {
			return;
		}

		Log.e(tag, msg, tr);
	}

	public static synchronized void infoCurrentMethod() {
		if (logDisabled != 0) {
			return;
		}
		if (2 < logLevel) {
			return;
		}

		Log.i(currentFileName(), currentMethodName());
	}

	/**
	 * Output message as error level.
	 *
	 * @param msg	message.
	 */
	public static synchronized void error(final String msg) {
		if (logDisabled != 0) {
			return;
		}
		if (4 < logLevel) {
			return;
		}

		Log.e(currentFileName(), msg);
	}

	/**
	 * Output message as warn level.
	 *
	 * @param tag	tag.
	 * @param msg	message.
	 */
	public static synchronized void warn(final String tag, final String msg) {
		if (logDisabled != 0) {
			return;
		}
		if (3 < logLevel) {
			return;
		}

		Log.w(tag, msg);
	}

	public static synchronized void errorCurrentMethod() {
		if (logDisabled != 0) {
			return;
		}
		if (4 < logLevel) {
			return;
		}

		Log.e(currentFileName(), currentMethodName());
	}

	public static synchronized void error(final String tag, final String msg) {
		if (logDisabled != 0) {
			return;
		}
		if (4 < logLevel) {
			return;
		}

		Log.e(tag, msg);
	}

}
