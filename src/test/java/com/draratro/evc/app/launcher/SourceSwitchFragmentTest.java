package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draratro.evc.app.launcher.fragment.MainContainerFragment;
import com.draratro.evc.app.launcher.tandem.MainControllerFragment;
import com.draratro.evc.hu.HeadUnit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A source screen in the app as it joins itself: TandemService started as the app starts it, the
 * HU connected, the screen shown by SourceSwitchFragment for its source type; the HU's data shown
 * on it and a tap on its gesture pad sent to the HU as the source's command.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceSwitchFragmentTest {
    private AppHost host;
    private HeadUnit hu;
    private SourceHostActivity activity;

    @Before
    public void connect() throws Exception {
        host = new AppHost();
        host.app.startService(new Intent().setComponent(new ComponentName(host.app, TandemService.class)));
        host.pump();
        hu = host.connectHeadUnit();
        send(AppHost.CONNECT_REQUEST);
        activity = Robolectric.buildActivity(SourceHostActivity.class).setup().get();
    }

    private void show(int sourceType) throws Exception {
        SourceSwitchFragment sources = new SourceSwitchFragment();
        Bundle args = new Bundle();
        args.putInt("SRC_TYPE", sourceType);
        sources.g(args);
        activity.f().a().b(android.R.id.content, sources, SourceSwitchFragment.class.getName()).c();
        host.pump();
    }

    private void send(int... payload) throws Exception {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        send(bytes);
    }

    private void send(byte[] payload) throws Exception {
        final int acks = hu.acksReceived() + 1;
        hu.send(payload);
        host.await(() -> hu.acksReceived() >= acks);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the gesture pad and returns what the HU received from then on, as hex. */
    private List<String> tap() throws Exception {
        int before = hu.payloads().size();
        View pad = activity.findViewById(R.id.gesture_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        host.await(() -> hu.payloads().size() > before);
        List<String> got = new ArrayList<String>();
        for (byte[] p : hu.payloads().subList(before, hu.payloads().size())) {
            StringBuilder sb = new StringBuilder();
            for (byte b : p) {
                sb.append(String.format("%02X", b));
            }
            got.add(sb.toString());
        }
        return got;
    }

    @Test
    public void tunerShowsTheHuStationAndSendsBandUpOnATap() throws Exception {
        show(0);
        assertTrue(activity.f().a(SourceSwitchFragment.class.getName()).q()
                .a(MainContainerFragment.class.getName()) instanceof MainContainerFragment);
        // Tuner status: FM, frequency 8750, name FM1; then the keys it takes: band up (03).
        send(0x40, 0x00, 0x00, 0x01, 0x22, 0x2E, 0x01, 0x00, 0x03, 'F', 'M', '1');
        send(0x43, 0x01, 0x03);
        assertEquals("FM1", text(R.id.text_8));
        assertEquals("8750", text(R.id.text_9));
        assertEquals("Tuner", text(R.id.simple_action_bar_title));
        assertTrue(tap().contains("4203"));
    }

    @Test
    public void usbShowsNowPlayingAndSendsPlayPauseOnATap() throws Exception {
        show(2);
        assertTrue(activity.f().a(SourceSwitchFragment.class.getName()).q()
                .a(MainControllerFragment.class.getName()) instanceof MainControllerFragment);
        // USB status (controller 0: now playing), then the keys it takes: play/pause (01).
        send(0x50, 0x01, 0x00, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
        send(0x55, 0x01, 0x01);
        assertTrue(activity.findViewById(R.id.text_title) instanceof TextView);
        assertEquals("Music remote", text(R.id.simple_action_bar_title));
        assertTrue(tap().contains("5201"));
    }
}
