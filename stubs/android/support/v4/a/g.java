/*
 * Stand-in for android.support.v4.app.DialogFragment of the obfuscated support library the code
 * was written against (one-letter members). h is built on the SDK's DialogFragment; here its
 * dialog stays on, so the served DialogFragment creates, shows and dismisses the dialog.
 */
package android.support.v4.a;

import android.app.Dialog;
import android.os.Bundle;

public class g extends h {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = c(savedInstanceState);
        // The support library's DialogFragment puts itself in place of the dialog's cancel
        // listener (its onCancel then runs); the SDK's refuses a dialog that has one.
        dialog.setOnCancelListener(null);
        return dialog;
    }

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** show */
    public void a(m manager, String tag) {
        show(manager.fm, tag);
    }

    /** dismiss */
    public void b() {
        dismiss();
    }

    /** setCancelable */
    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** setStyle */
    public void a(int style, int theme) {
        setStyle(style, theme);
    }
}
