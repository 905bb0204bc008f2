/*
 * Shows a message in a dialog fragment. The text is kept in the bundle returned by k() under
 * "FreeDrawMessage", so d() can read it back into the TextView. setMessage() always updates the
 * bundle, but updates the view only while it is bound; the view reference is bound in d() and
 * cleared in e() and z(). setMessage() and y() both call backgroundTimeOutCheck() on the
 * TandemActivity from n(), and z() calls onForegroundActivityCancel() there.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.a.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.draratro.evc.app.launcher.util.Logger;

public class FreeDrawDialog
extends g {
    /**
     * Null until d() binds it, and null again after e() or z(); setMessage() and y() check it
     * before use.
     */
    private TextView messageView = null;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131361847, container, false);
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.a(1, 0);
    }

    /**
     * Writing to the bundle first keeps the text even when this runs before the view exists; d()
     * later copies it into the view.
     */
    public void setMessage(String message) {
        this.k().putString("FreeDrawMessage", message);
        if (this.messageView != null) {
            this.messageView.setText(message);
        }
        ((TandemActivity)this.n()).backgroundTimeOutCheck();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Built with a theme resource; touching outside the dialog cancels it.
        Dialog dialog = new Dialog(this.n(), 2131624051);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        Logger.debugCurrentMethod();
        super.d(savedInstanceState);
        String savedMessage = this.k().getString("FreeDrawMessage");
        // The view is found through getDialog() by ID each time d() runs, then filled with
        // whatever text the bundle holds.
        this.messageView = (TextView)this.getDialog().findViewById(2131230775);
        this.messageView.setText(savedMessage);
    }

    @Override
    public void e() {
        this.messageView = null;
        super.e();
    }

    @Override
    public void y() {
        Logger.debugCurrentMethod();
        super.y();
        // With no message view, b() is called and the host's backgroundTimeOutCheck() is skipped.
        if (this.messageView == null) {
            this.b();
            return;
        }
        ((TandemActivity)this.n()).backgroundTimeOutCheck();
    }

    @Override
    public void z() {
        Logger.debugCurrentMethod();
        super.z();
        ((TandemActivity)this.n()).onForegroundActivityCancel();
        this.messageView = null;
    }
}
