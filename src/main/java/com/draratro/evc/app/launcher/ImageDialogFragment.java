/*
 * Shows a dialog whose title and image come from resource ids in the arguments under DisplayTitle
 * and DisplayImage, falling back to built-in defaults. The host activity receives
 * onDialogDismissed if it implements DialogCallback. The cancel, back key, OK button and dismiss
 * paths each call it. Each path catches the NullPointerException that a null listener raises, so a
 * host without the callback still works.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.g;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class for image display Dialog
 */
public class ImageDialogFragment extends g {

    /**
     * Defaults used when no arguments are given or a key is missing.
     */
    private int imageResId = R.drawable.visionary_style_t_tandemdrive;
    private int titleResId = R.string.visionary_style;

    private DialogCallback listener = null;

    /**
     * Implemented by the host activity to learn when the dialog was closed.
     */
    public interface DialogCallback {
        void onDialogDismissed(DialogInterface dialog);
    }


    @Override
    public void a(Activity activity) {
        try {
            // If the host does not implement DialogCallback, the cast throws; the exception is
            // swallowed and listener stays null.
            listener = (DialogCallback) activity;
        } catch (Exception e) {
            // The host activity does not implement the callback
        }
        super.a(activity);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Reads the ids once here so c can build the view from them.
        Bundle args = k();
        if(args != null) {
            imageResId = args.getInt("DisplayImage",
                    R.drawable.visionary_style_t_tandemdrive);
            titleResId = args.getInt("DisplayTitle",
                    R.string.visionary_style);

        }
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(n()
                .getApplicationContext());
        // Inflated with attachToRoot false, so the view joins the dialog only through setView
        // below.
        View dlg3v = inflater.inflate(R.layout.dialog_image_header_and_footer,
                (ViewGroup)n().findViewById(R.id.root), false);

        TextView tvHeader=(TextView)dlg3v.findViewById(R.id.title);
        ImageView ivImage=(ImageView)dlg3v.findViewById(R.id.image);

        tvHeader.setText(titleResId);
        ivImage.setImageResource(imageResId);

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(n());
        builder.setView(dlg3v);
        builder.setCancelable(true).setOnCancelListener(
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            listener.onDialogDismissed(dialog);
                        } catch (NullPointerException e) {
                        }
                    }
                });
        builder.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {

                int keycode = keyCode;
                // Acts only on the back key release and returns true to consume it; the press and
                // all other keys return false and keep their default handling.
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    try {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            b();
                            listener.onDialogDismissed(dialog);
                            return true;
                        }
                    } catch (NullPointerException e) {
                    }
                }

                return false;
            }
        });

        builder.setPositiveButton(b(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            listener.onDialogDismissed(dialog);
                        } catch (NullPointerException e) {
                        }
                    }
                });

        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    listener.onDialogDismissed(dialog);
                } catch (NullPointerException e) {
                }

            }
        });
        return dialog;
    }

    @Override
    public void e() {
        // Cleared here, so any later callback finds a null listener and falls into its catch
        // block.
        listener = null;
        super.e();
    }
}
