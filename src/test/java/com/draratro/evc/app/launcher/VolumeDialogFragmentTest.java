/*
 * Checks the volume popup end to end in a TandemActivityHost. A hardware volume key opens it and
 * sends a step to the HU. The HU's value reports fill its fields, and it closes after the
 * configured wait. A long press on its up button sends no extra step on release. Payload counts
 * taken before each action let received(n) look only at what was sent after that point.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;


/** The volume popup and the hardware volume keys, in TandemActivity with the HU connected. */
@RunWith(RobolectricTestRunner.class)
public class VolumeDialogFragmentTest {

    @Test
    public void volumeKeyShowsThePopupSendsTheStepShowsTheHuValuesAndTimesOut() throws Exception {
        TandemActivityHost app = new TandemActivityHost();
        // Sound sections as the HU reports them (so the sub volume can be stepped).
        app.send(0x06, 0x00, 0x01, 0x01, 0x01);
        app.send(0x06, 0x02, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00);
        // Taken after the sound-section messages, so the checks below see only what the key press
        // sends.
        int before = app.hu.payloads().size();
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // The step goes out asynchronously, so the test polls for it rather than checking at once.
        app.host.await(() -> app.received(before).contains("9001"));
        VolumeDialogFragment popup = (VolumeDialogFragment) app.activity.f().a(VolumeDialogFragment.class.getName());
        assertNotNull(popup);
        assertTrue(app.received(before).contains("9001"));

        // The HU's values: master 12.
        app.send(0x92, 0x00, 0x0C, 0x0D);
        TextView master = (TextView) popup.getDialog().findViewById(R.id.textVolumeMasterNum);
        // 0x0C from the message above shows as decimal 12.
        assertEquals("12", master.getText().toString());

        // Advances the main looper by exactly the popup's configured wait, read from resources so
        // the test follows that value. The pump then lets the removal finish before the lookup.
        ShadowLooper.idleMainLooper(app.activity.getResources().getInteger(R.integer.volume_pop_wait_ms), java.util.concurrent.TimeUnit.MILLISECONDS);
        app.host.pump();
        assertNull(app.activity.f().a(VolumeDialogFragment.class.getName()));
    }

    @Test
    public void longPressOnMasterUpSendsNoExtraStepOnRelease() throws Exception {
        TandemActivityHost app = new TandemActivityHost();
        int opened = app.hu.payloads().size();
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // This only opens the popup. Its own 9001 falls before the count taken below, so the
        // frequency check does not include it.
        app.host.await(() -> app.received(opened).contains("9001"));
        VolumeDialogFragment popup = (VolumeDialogFragment) app.activity.f().a(VolumeDialogFragment.class.getName());
        View up = popup.getDialog().findViewById(R.id.buttonUp);
        View down = popup.getDialog().findViewById(R.id.buttonDown);

        // Held past the long-press timeout, released before the first repeat.
        int before = app.hu.payloads().size();
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Long-press timeout plus half the retry interval. With a retry interval of 100 ms, for
        // example, held is the timeout plus 50 ms: past the long press but short of the first
        // repeat.
        int held = ViewConfiguration.getLongPressTimeout()
                + app.activity.getResources().getInteger(R.integer.longpress_retry_interval) / 2;
        ShadowLooper.idleMainLooper(held, TimeUnit.MILLISECONDS);
        // The UP event keeps the down time t and carries an event time held ms later, matching the
        // span the looper was idled.
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, 1, 1, 0));
        app.host.pump();
        // A tap on master down after it: once its step is in, every earlier one is too.
        down.performClick();
        app.host.await(() -> app.received(before).contains("9000"));
        // Exactly one 9001 after the count: the step from the long press itself, and none from the
        // release.
        assertEquals(1, Collections.frequency(app.received(before), "9001"));
    }
}
