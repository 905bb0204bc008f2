/*
 * Checks whether runtime permissions are granted and builds a dialog telling the user that a
 * permission is disabled. hasPermissions asks the context about each named permission, but only on
 * API 23 or later. allGranted checks an array of grant results and rejects an empty one.
 * SettingsDialogFragment carries the permission name in its argument Bundle and builds an
 * AlertDialog from app string resources with a message and one positive button.
 */
package com.draratro.evc.app.launcher.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.draratro.evc.app.launcher.R;

/**
 * Permission utilities.
 *
 */
public class PermissionUtil {

    /**
     * Dialog for called when permissions are not granted.
     */
    public static class SettingsDialogFragment extends android.support.v4.a.g {

        /**
         * Stores the name under the key "permissionName", the same key the dialog-building method
         * reads back, and passes the Bundle to g.
         */
        public static SettingsDialogFragment newInstance(final String permissionName) {
            final SettingsDialogFragment fragment;

            fragment = new SettingsDialogFragment();
            final Bundle args;
            args = new Bundle();
            args.putString("permissionName", permissionName);
            fragment.g(args);
            return fragment;
        }

        @Override
        public Dialog c(final Bundle savedInstanceState) {
            k().getString("permissionName");
            final AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(n())
                    .setMessage(R.string.application_settings_permission_disabled)
                    .setPositiveButton(R.string.application_settings_permission_disabled_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            b();
                        }
                    });

            b(false);
            return builder.create();
        }
    }

    /**
     * Shows the application settings dialog for a denied permission.
     *
     * @param manager        Fragment manager.
     * @param permissionName The permission name passed to the dialog.
     */
    public static void showSettingsDialog(final android.support.v4.a.m manager, final String permissionName) {
        // The fixed tag string identifies this fragment instance to the given manager.
        SettingsDialogFragment.newInstance(permissionName).a(manager, "RuntimePermissionApplicationSettingsDialogFragment");
    }

    /**
     * Returns true if permission is granted.
     * @return true:granted, false:denied
     */
    public static boolean hasPermissions(final Context context, final String... permissions) {
        boolean hasAllPermisions;

        hasAllPermisions = true;

        // Below API 23 no check is made and the result stays true; an empty permission list also
        // yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (final String permission : permissions) {
                // Stops at the first permission not granted; later ones are not queried.
                if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(permission)) {
                    hasAllPermisions = false;
                    break;
                }
            }
        }

        return hasAllPermisions;
    }

    /**
     * Returns true if all permissions are granted.
     *
     * @param grantResults grant results
     * @return true:granted, false:denied
     */
    public static boolean allGranted(int... grantResults) {
        boolean result = false;
        // An empty array throws rather than returning true for "nothing denied".
        if (grantResults.length == 0) {
            throw new IllegalArgumentException("grantResults is empty");
        }
        for (int grantResult : grantResults) {
            // For {PERMISSION_GRANTED, PERMISSION_DENIED}, the second entry fails here and false
            // is returned.
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }
        result = true;
        return result;
    }
}
