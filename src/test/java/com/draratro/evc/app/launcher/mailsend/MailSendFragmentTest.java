/*
 * Puts MailSendFragment, holding three texts, into a bare activity and drives it with D-pad and
 * Enter keys through handleKey. It checks the order of the focus, selection and click reports on
 * the host's callbacks. Focus runs down the list rows, then to the first button, then to the
 * second. It stops at both ends without a report.
 */
package com.draratro.evc.app.launcher.mailsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.a.i;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailSendFragmentTest {

    public static class Host extends i implements MailSendFragment.FocusCallback, MailSendFragment.SelectionCallback {
        /**
         * Each report is a short string in call order, so a whole key sequence is checked with one
         * list comparison.
         */
        final List<String> events = new ArrayList<String>();

        @Override public void onButtonFocused(int b) { events.add("button " + b); }
        @Override public void onItemFocused(int position) { events.add("item " + position); }
        @Override public void onButtonClicked(int b) { events.add("click " + b); }
        @Override public void onItemSelected(int position, boolean click) { events.add("select " + position + " " + click); }
    }

    private Host host;
    private MailSendFragment list;

    @Before
    public void showList() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        list = new MailSendFragment();
        Bundle args = new Bundle();
        // Three rows, so DPAD_DOWN from row 2 leaves the list for the buttons.
        args.putStringArrayList("MAIL_SEND_LIST", new ArrayList<String>(Arrays.asList("OK", "Running late", "Call you back")));
        list.g(args);
        host.f().a().a(android.R.id.content, list, "send").c();
        host.f().b();
        // Runs the queued work so the list rows exist before a test reads them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each key is a single ACTION_DOWN with no ACTION_UP. The looper is idled so any posted focus
     * change lands before the next key.
     */
    private void key(int code) {
        list.handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTextsAndMovesFocusToTheButtons() {
        assertEquals(3, list.listView.getCount());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Three DOWNs after the Enter on row 1 pass row 2 and the first button. The first button
        // reports as 1 and the second as 0.
        assertTrue(list.secondButton.isSelected());
        key(KeyEvent.KEYCODE_ENTER);

        // The click takes focus first, which reports the button again.
        assertEquals(Arrays.asList("item 1", "select 1 false", "item 2", "button 1", "button 0", "button 0", "click 0"),
                host.events);
    }

    @Test
    public void focusStopsAtTheListEnds() {
        key(KeyEvent.KEYCODE_DPAD_UP);      // row 0 stays, no report
        key(KeyEvent.KEYCODE_DPAD_DOWN);    // row 1
        key(KeyEvent.KEYCODE_DPAD_DOWN);    // row 2
        key(KeyEvent.KEYCODE_DPAD_DOWN);    // first button
        key(KeyEvent.KEYCODE_DPAD_DOWN);    // second button
        key(KeyEvent.KEYCODE_DPAD_DOWN);    // second button stays, no report
        key(KeyEvent.KEYCODE_DPAD_UP);      // first button
        key(KeyEvent.KEYCODE_DPAD_UP);      // back to row 2

        // The first button reports 1 and the second 0, so the expected list runs 1, 0, 1. The two
        // presses at the ends add nothing.
        assertEquals(Arrays.asList("item 1", "item 2", "button 1", "button 0", "button 1", "item 2"), host.events);
        // Back on row 2, the row itself is marked selected, not just reported.
        assertTrue(list.listView.getChildAt(2).isSelected());
    }
}
