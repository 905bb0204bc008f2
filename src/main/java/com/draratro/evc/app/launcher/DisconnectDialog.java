/*
 * Builds a cancelable confirmation alert whose icon, title, message and button labels all come
 * from resource IDs, and logs at error level on construction and in a(). The positive button casts
 * the result of n() to TandemActivity and calls refreshBluetoothDevice(). The negative button
 * handler and the dismiss listener do nothing.
 */
package com.draratro.evc.app.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.g;
import com.draratro.evc.app.launcher.util.Logger;

/**
 * Confirmation dialog. Only the positive button acts: it calls refreshBluetoothDevice() on the host. The host must be a
 * TandemActivity, or that cast throws ClassCastException.
 */
public class DisconnectDialog extends g {
    /**
     * Logs each new instance at error level, tagged with this instance's toString().
     */
    public DisconnectDialog() {
        Logger.error(this.toString(), "DisConnectDialog new instance");
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Logger.error(this.toString(), "DisConnectDialog onCreate");
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.n());
        // The two button labels are resolved to strings through o(). The icon, title and message
        // are handed to the builder as IDs for it to resolve.
        String positiveButtonText = this.o().getString(2131558436);
        String negativeButtonText = this.o().getString(2131558438);
        int iconId = 2131165395;
        int titleId = 2131558439;
        int messageId = 2131558437;
        builder.setIcon(iconId);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // The cast happens at click time, not while the dialog is built, so a host of the wrong
        // type fails only when the positive button is pressed.
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((TandemActivity)DisconnectDialog.this.n()).refreshBluetoothDevice();
            }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Cancelling with back or an outside touch also ends without calling refreshBluetoothDevice().
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        return dialog;
    }
}
