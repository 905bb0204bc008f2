/*
 * Records what the gesture and EULA callbacks hand it, so a test can check them after driving a
 * fragment hosted here. Gestures are let through or refused by one flag, and only the EULA button
 * clicks are kept, since cancel and dismiss are taken but dropped.
 */
package com.draratro.evc.app.launcher;

import android.content.DialogInterface;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host built on ActionBarFragmentActivity, as the app's screens are: it takes the gesture
 * callback of GestureFragment and the EULA listener, and records what they report.
 */
public class UiHostActivity extends ActionBarFragmentActivity
        implements GestureFragment.GestureCallback, EulaDialogFragment.EulaListener {

    /**
     * Filled only by onGestureAccepted, in call order.
     */
    final List<Integer> gestures = new ArrayList<Integer>();
    final List<Integer> eulaClicks = new ArrayList<Integer>();
    /**
     * The same answer is given for every gesture; set it to false to make the host refuse them
     * all.
     */
    boolean acceptGestures = true;

    @Override
    public boolean shouldAcceptGesture(int gesture) {
        return acceptGestures;
    }

    @Override
    public void onGestureAccepted(int gesture) {
        gestures.add(gesture);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keeps the button id that DialogInterface passes, such as BUTTON_POSITIVE, so a test sees
        // which EULA button was pressed.
        eulaClicks.add(which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
