package com.draratro.evc.app.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

/**
 * Static helpers that query the power, telephony and connectivity system services through the
 * given context.
 */
public class DeviceStateUtil {

	/**
	 * Creates a wake lock through the power manager.
	 *
	 * @param context	Your android.content.Context.
	 * @param levels	PowerManager.WakeLock levels.
	 * @param tag		Your class name.
	 *
	 * @return	PowerManager.WakeLock.
	 */
	public static WakeLock newWakeLock(final Context context, final int levels, final String tag) {
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(levels, tag);
	}

	/**
	 * Wakes up the system.
	 *
	 * @param context	Your android.content.Context.
	 * @param tag		Your class name.
	 * @param release	True to return the acquired wake lock; otherwise null is returned.
	 * @param levels	PowerManager.WakeLock levels.
	 * @param timeout	Timeout value in milliseconds; 10 seconds are used if not positive.
	 *
	 * @return	PowerManager.WakeLock.
	 */
	public static WakeLock acquireWakeLock(final Context context, final String tag, final boolean release,
										   final int levels, final long timeout) {
		// Creates a new wake lock on every call; locks are never shared or reused.
		final WakeLock wakeLock = newWakeLock(context, levels, tag);

		// A timeout of zero or less becomes 10 seconds, so the lock is always acquired with a
		// timeout and is released by it.
		if (0 < timeout) {
			wakeLock.acquire(timeout);
		} else {
			/* default */
			wakeLock.acquire(DateUtils.SECOND_IN_MILLIS * 10);
		}
		// When release is false, the caller gets no handle and cannot release the lock early. It
		// ends only at its timeout.
		return (release) ? wakeLock : null;
	}

	/**
	 * Wakes up the system.
	 *
	 * @param context	Your android.content.Context.
	 * @param tag		Your class name.
	 *
	 * @see #acquireWakeLock(Context, String, boolean, int, long)
	 */
	public static void acquireWakeLockDefault(final Context context, final String tag) {
		// Wakes the screen at full brightness for 5 seconds. The lock is not returned, so only the
		// timeout releases it.
		acquireWakeLock(context, tag, false, PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
			DateUtils.SECOND_IN_MILLIS * 5);
	}

	/**
	 * Checks whether screen is off.
	 *
	 * @param context	Your android.content.Context.
	 *
	 * @return	True if screen is turned off.
	 */
	public static boolean isScreenOff(final Context context) {
		return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	/**
	 * Returnes whether call state or not.
	 *
	 * @param context	Your android.content.Context.
	 *
	 * @return	True if phone state value is TelephonyManager.CALL_STATE_RINGING
	 * 			or TelephonyManager.CALL_STATE_OFFHOOK; false otherwise.
	 */
	public static boolean isInCall(final Context context) {
		// Only RINGING and OFFHOOK keep this true. IDLE and any unknown value give false.
		boolean result = true;

		switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				result = false;
				break;

			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;

			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * Returns wether network connection or not.
	 *
	 * @param context	Your android.content.Context.
	 *
	 * @return return true if network connected
	 */
	public static boolean isNetworkConnected(final Context context) {
		boolean result = false;

		// Checks mobile first, then Wi-Fi, then falls back to the active network.
		if (isMobileConnected(context)) {
			result = true;
		} else if (isWifiConnected(context)) {
			result = true;
		} else {
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// A NullPointerException from the service is caught, and the result stays false.
				if (cm.getActiveNetworkInfo() != null) {
					Logger.infoCurrentMethod();
					result = cm.getActiveNetworkInfo().isConnected() ? true : false;
				}
			} catch (NullPointerException e) {
			}
		}

		return result;
	}

	/**
	 * Returns wether mobile network connection or not.
	 *
	 * @param context
	 *		   Your android.content.Context.
	 *
	 * @return return true if mobile network connected
	 */
	public static boolean isMobileConnected(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = null;
		try {
			networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only State.CONNECTED counts as connected; CONNECTING and other states return false.
			if (networkInfo == null || networkInfo.getState() != State.CONNECTED) {
				return false;
			}
		} catch (NullPointerException e) {
		}

		return true;
	}

	/**
	 * Returns wether wifi connection or not.
	 *
	 * @param context	Your android.content.Context.
	 *
	 * @return return true if wifi connected
	 */
	public static boolean isWifiConnected(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = null;
		try {
			networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Same rule as the mobile check: only State.CONNECTED counts.
			if (networkInfo == null || networkInfo.getState() != State.CONNECTED) {
				return false;
			}
		} catch (NullPointerException e) {
		}

		return true;
	}
}
