/*
 * Sends synthetic MotionEvents straight to the GestureView inside a freshly attached
 * GestureFragment with empty arguments, and reads results from the host's gestures list and from
 * view visibility. send() builds, dispatches and recycles each event. tap, fling and drag differ
 * only in distance and timing, and those are what the view uses to tell tap, fling, drag and long
 * press apart. The long-press tests wait in real time and then idle the main looper so that the
 * delayed check runs.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * GestureView inside GestureFragment, as the source screens use it: taps and flings reach the
 * host's callback as gesture codes, a long press shows the guide, and the 60 px move threshold
 * decides between tap, drag and long press.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureViewTest {

    private UiHostActivity activity;
    private GestureView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UiHostActivity.class).setup().get();
        GestureFragment gesture = new GestureFragment();
        gesture.g(new Bundle());
        activity.f().a().a(android.R.id.content, gesture, "gesture").c();
        activity.f().b();
        view = (GestureView) gesture.x().findViewById(R.id.gesture_view);
    }

    private static void send(View v, long down, long at, int action, float x, float y) {
        // The trailing 0 is the meta state. Each event comes from obtain's pool and is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * This is package-private and static so GestureFragmentTest can reuse it. A 50 ms span with no
     * movement keeps it clear of both the long-press wait and the move threshold.
     */
    static void tap(GestureView v) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        send(v, t, t + 50, MotionEvent.ACTION_UP, 100, 100);
    }

    /** A quick 200 px stroke from (200, 200) by (dx, dy). */
    private void fling(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, 200, 200);
        // A midpoint move 10 ms after the down gives the view two samples. The whole 200 px stroke
        // takes 20 ms, so it reads as fast.
        send(view, t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2);
        send(view, t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        // Sleeping 1 s keeps each stroke's times separate from the next stroke's down.
        SystemClock.sleep(1000);
    }

    /** A slow stroke by (dx, 0): no fling, only the move counts. */
    private void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, 200, 200);
        // The move comes 1 s after the down and the up 2 s after it, which keeps the speed low, so
        // only the displacement decides the outcome.
        send(view, t, t + 1000, MotionEvent.ACTION_MOVE, 200 + dx, 200);
        send(view, t, t + 2000, MotionEvent.ACTION_UP, 200 + dx, 200);
    }

    @Test
    public void tapAndFourFlingsReachTheCallbackAsTheirCodes() {
        tap(view);
        SystemClock.sleep(1000);
        fling(200, 0);
        fling(-200, 0);
        fling(0, -200);
        fling(0, 200);

        // Order matters: the tap gives 1, then the right, left, up and down flings give 2 to 5, as
        // asserted.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), activity.gestures);
    }

    @Test
    public void longPressShowsTheGuide() throws InterruptedException {
        View guide = view.findViewById(R.id.gesture_guide_layout);
        assertEquals(View.GONE, guide.getVisibility());

        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // The down is followed by 900 ms of real time with no further event, and only then is the
        // main looper idled, so the long-press check runs after the wait.
        Thread.sleep(900);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.gesture_arrow_top).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.gesture_icon_bottom).getVisibility());
        // A long press shows the guide but reports no gesture code.
        assertTrue(activity.gestures.isEmpty());
    }

    @Test
    public void moveThresholdDecidesBetweenTapAndDrag() {
        drag(40);
        drag(80);

        // 40 px stays a tap; 80 px is past the 60 px threshold and delivers nothing.
        assertEquals(Arrays.asList(1), activity.gestures);
    }

    @Test
    public void moveOverThresholdCancelsTheLongPress() throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // The 80 px move (100 to 180) crosses the threshold within 100 ms of the down, before the
        // wait ends, so the guide must stay GONE.
        send(view, t, t + 100, MotionEvent.ACTION_MOVE, 180, 100);
        Thread.sleep(900);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, view.findViewById(R.id.gesture_guide_layout).getVisibility());
    }
}
