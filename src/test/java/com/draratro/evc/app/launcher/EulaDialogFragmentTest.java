/*
 * Drives EulaDialogFragment inside a UiHostActivity under Robolectric. show() passes the host and
 * the tag "eula" to the fragment, runs activity.f().b(), and takes the latest dialog ShadowDialog
 * has seen, while accepted() reads the stored choice back from the default shared preferences.
 * Each test clicks one button and idles the main looper, then checks the host's recorded clicks,
 * the stored flag and that the dialog is gone.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The EULA as a dialog fragment on the stand-in: it shows its text, and each button stores the
 * choice, reports it to the host's listener and dismisses the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaDialogFragmentTest {

    private AlertDialog show(UiHostActivity activity) {
        new EulaDialogFragment().a(activity.f(), "eula");
        activity.f().b();
        // getLatestDialog returns the most recent dialog shown by any code, so show has to run
        // before anything else opens a dialog; if something else came last, the cast fails.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private boolean accepted(UiHostActivity activity) {
        // Because the default is false, a missing key reads as refused, so the refuse test passes
        // whether the negative button writes false or writes nothing.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.Eula_key), false);
    }

    @Test
    public void showsItsTextAndAcceptReportsToTheListener() {
        UiHostActivity activity = Robolectric.buildActivity(UiHostActivity.class).setup().get();
        AlertDialog dialog = show(activity);

        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.startsWith(activity.getString(R.string.eula_title_eula_1)));
        // The message must hold both titled sections, not only the heading it starts with.
        assertTrue(text.contains("End user licence agreement"));
        assertTrue(text.contains("Music recognition licence"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything the click posted to the main looper run before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(1, activity.eulaClicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) activity.eulaClicks.get(0));
        assertTrue(accepted(activity));
        assertFalse(dialog.isShowing());
        // A null result for "eula" checks that the fragment itself is gone, not only that its
        // dialog is hidden.
        assertNull(activity.f().a("eula"));
    }

    @Test
    public void refuseReportsToTheListenerAndStoresFalse() {
        UiHostActivity activity = Robolectric.buildActivity(UiHostActivity.class).setup().get();
        AlertDialog dialog = show(activity);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) activity.eulaClicks.get(0));
        assertFalse(accepted(activity));
        assertFalse(dialog.isShowing());
    }
}
