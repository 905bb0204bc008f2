package com.draratro.evc.app.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receiver utilities.
 *
 */
public class ReceiverUtil {

    /**
     * Registers a receiver of the app's own and the platform's broadcasts. From Android 13 on it is
     * not exported, so no other app reaches it; a target of 34 requires the flag.
     */
    public static void registerAppReceiver(final Context context, final BroadcastReceiver receiver,
            final IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
