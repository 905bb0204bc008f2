/*
 * Shows licence text in a dialog and records in default SharedPreferences whether the user
 * accepted it. c(Bundle) builds the message from three R.string ids plus two raw text resources,
 * then wires handlers for accept, reject, cancel, dismiss and the Back key. Each handler except
 * dismiss saves the result first and then reports to listener. a(Activity) sets listener to the
 * host Activity when that Activity implements EulaListener, and e() clears it, so every callback
 * checks listener for null before using it.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.g;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaDialogFragment extends g {
    /**
     * The host Activity implements this to hear the outcome; a(Activity) picks it up only through
     * an instanceof check.
     */
    public interface EulaListener {
        void onCancel(DialogInterface dialog);
        void onClick(DialogInterface dialog, int which);
        void onDismiss(DialogInterface dialog);
    }

    /**
     * Stores the EULA acceptance of the end user.
     * @param accepted
     */
    private void saveEulaAccepted(boolean accepted)
    {
        final Context context = n().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = preferences.edit();
        // The key comes from R.string.Eula_key, so anything that reads the flag must use the same
        // resource. Each call overwrites the previous value, so rejecting after accepting leaves
        // false stored.
        ed.putBoolean(b(R.string.Eula_key), accepted);
        ed.commit();
    }

    /**
     * An AlertDialog whose only change is that onSearchRequested returns false.
     */
    class EulaDialog extends AlertDialog
    {
        EulaDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onSearchRequested() {
            // Do nothing, this will prevent search button action.
            return false;
        }
    }

    private EulaListener listener;

    @Override
    public void a(Activity activity) {
        // A host that does not implement EulaListener leaves listener null; the dialog still saves
        // the result but reports to no one.
        if (activity instanceof EulaListener) {
            this.listener = (EulaListener) activity;
        } else {
            this.listener = null;
        }
        super.a(activity);
    }

    @Override
    public Dialog c(Bundle savedInstanceState)
    {
        EulaDialog dialog = new EulaDialog(n());
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(R.string.eula_title_activity_eula_screen);

        StringBuilder eula = new StringBuilder();
        BufferedReader br = null;

        try
        {
            try
            {
                eula.append(b(R.string.eula_title_eula_1));
                eula.append("\n");
                eula.append(b(R.string.eula_title_eula_2));
                eula.append("\n");
                eula.append(b(R.string.eula_title_eula_3));
                eula.append("\n");

                // The two raw texts are appended after the three title strings, with a newline
                // after each line. If reading throws IOException, the message keeps whatever was
                // appended before the failure.
                InputStream in = o().openRawResource(R.raw.tandem_eula_sony);
                br = new BufferedReader(new InputStreamReader(in));
                String data;
                while ((data = br.readLine()) != null)
                {
                    eula.append(data + "\n");
                }
                // The first reader must be closed here, before br is reassigned, because the
                // finally block closes only the reader that br holds last.
                br.close();
                in = o().openRawResource(R.raw.tandem_eula_gn);
                br = new BufferedReader(new InputStreamReader(in));
                while ((data = br.readLine()) != null)
                {
                    eula.append(data + "\n");
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String eulaData = eula.toString();
        if (eulaData == null) {
            dialog.setMessage("");
        } else {
            dialog.setMessage(eulaData);
        }

        // Accepting stores true before the listener hears about it, so a listener that reads the
        // preference already sees the new value.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, a(R.string.eula_button_accept),
            new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                saveEulaAccepted(true);
                if(listener!=null)
                {
                    // Both buttons report through onClick. id tells BUTTON_POSITIVE from
                    // BUTTON_NEGATIVE.
                    listener.onClick(dialog, id);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, a(R.string.eula_button_reject),

            new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Rejecting stores false before the listener's onClick runs.
                saveEulaAccepted(false);
                if(listener!=null)
                {
                    listener.onClick(dialog, id);
                }
            }
        });
        dialog.setCancelable(true);
        // Any cancel that reaches this listener stores false and reports onCancel. This is the
        // same outcome as the Back key path below.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                saveEulaAccepted(false);
                if(listener!=null)
                {
                    listener.onCancel(dialog);
                }
            }
        });

        // Dismissal saves nothing. It also fires after accept, reject or cancel, so the stored
        // value always comes from those handlers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if(listener!=null)
                {
                    listener.onDismiss(dialog);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back is consumed on both down and up, so it never reaches the dialog's default
                // cancel path. Rejection and onCancel are reported once here, on key up.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {

                        saveEulaAccepted(false);
                        b();
                        if(listener!=null)
                        {
                            listener.onCancel(dialog);
                        }
                    }

                    return true; // Never propagate this event further on
                }

                // Every key other than Back falls through to the dialog's normal handling.
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void e() {
        // Once listener is null here, any callback that fires later reaches no host.
        this.listener = null;
        super.e();
    }
}
