/*
 * Static helpers that build a notification from string resources or plain strings, whose tap opens
 * the given intent. They also post it, cancel it, and read from the launcher package's default
 * preferences whether notifications are enabled. On Android O and later the builder takes the
 * caller's channel id, while showNotification registers a low-importance channel with the id
 * channel_id before posting, so callers should pass that id for the two to match. All posts and
 * cancels share one notification id.
 */
package com.draratro.evc.app.launcher;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.draratro.evc.app.launcher.util.Logger;

/**
 * Notification builder
 */
public class NotificationHelper {
    private final static String TAG = NotificationHelper.class
            .getSimpleName();

    /**
     * Never changed, so each new notification replaces the one shown and cancelNotification
     * removes it.
     */
    private static int notificationId = 0;

    /**
     * Not instantiable; all members are static.
     */
    private NotificationHelper() {
    }

    public static Notification createNotification(final Context context, final int titleResId,
                                                  final int messageResId, final Intent intent,
                                                  final String channelId) {
        String title = context.getString(titleResId);
        String message = context.getString(messageResId);
        return buildNotification(context, title, message, intent, channelId);
    }

    public static Notification buildNotification(final Context context,
                                           final String title, final String message, final Intent intent,
                                           final String channelId) {
        // Request code 0 with no flags: if a PendingIntent for an equal intent already exists, it
        // is returned as it is.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        Log.d("notificationTest","createNotification");
        return builder.build();
    }

    @SuppressLint("NewApi")
    private static NotificationChannel createChannel(Context context, String id) {
        NotificationChannel channel =
                new NotificationChannel(
                        id,
                        context.getString(R.string.channel_name),
                        NotificationManager.IMPORTANCE_LOW);
        return channel;
    }

    public static void showNotification(final Context context, final Notification notification) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger.warn(TAG, "notificationManager == null");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_id";
            manager.createNotificationChannel(createChannel(context, channelId));
        }

        Logger.debug(TAG, "notify");
        manager.notify(notificationId, notification);
    }


    /**
     * Reads the setting through the launcher package's context so that package's preference file
     * is used. The default comes from a string resource parsed with Boolean.valueOf, which is true
     * only for "true" in any letter case. If the package is not found, the method returns false.
     */
    public static boolean isNotificationEnabled(final Context context) {
        boolean ret = false;
        try {
            Context friendContext = context.createPackageContext("com.draratro.evc.app.launcher", 0);
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(friendContext);
            ret = prefs.getBoolean(context.getString(R.string.setting_key_notification),
                    Boolean.valueOf(context.getString(R.string.setting_value_notification_default)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void cancelNotification(final Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

}
