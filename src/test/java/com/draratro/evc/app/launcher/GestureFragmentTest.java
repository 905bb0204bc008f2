/*
 * Builds GestureFragment in a UiHostActivity with its two display options in a Bundle and checks
 * that the inflated layout reflects them. The first test puts a TouchAreaFragment in the same
 * container and, after fm.c(), expects the same GestureFragment instance back under "gesture" with
 * a new view. The second test turns off the host's acceptGestures and checks that a tap neither
 * reaches the host's gestures list nor shows the centre icon.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.a.m;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A fragment on the support-library stand-in, in an activity on ActionBarFragmentActivity:
 * inflated with its arguments, replaced, and popped back from the back stack.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {

    @Test
    public void addedFragmentInflatesWithItsArgumentsThenIsReplacedAndPoppedBack() {
        UiHostActivity activity = Robolectric.buildActivity(UiHostActivity.class).setup().get();
        m fm = activity.f();

        GestureFragment gesture = new GestureFragment();
        Bundle args = new Bundle();
        // ALWAYS_DISPLAY true is why the guide is visible straight away; GestureViewTest, with
        // empty arguments, finds it GONE.
        args.putBoolean("GESTURE_MODE_ALWAYS_DISPLAY", true);
        args.putBoolean("GESTURE_MODE_ENABLE_BACKGROUND_IMAGE", false);
        gesture.g(args);
        fm.a().a(android.R.id.content, gesture, "gesture").c();
        fm.b();

        // Inflated from its layout, and the arguments applied: the guide always shows, no background.
        View guide = gesture.x().findViewById(R.id.gesture_guide_layout);
        assertTrue(gesture.x().findViewById(R.id.gesture_view) instanceof GestureView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.gesture_arrow_left).getVisibility());
        // A null background confirms that the background-image option false was applied.
        assertNull(guide.getBackground());

        fm.a().b(android.R.id.content, new TouchAreaFragment(), "touch").a((String) null).c();
        fm.b();
        assertFalse(gesture.t());
        assertNull(gesture.x());
        assertNotNull(fm.a("touch").x().findViewById(R.id.touch_area_background_view));

        fm.c();
        fm.b();
        assertNull(fm.a("touch"));
        // assertSame proves that the instance under "gesture" after popping back is the original
        // object, not a new one.
        assertSame(gesture, fm.a("gesture"));
        assertTrue(gesture.t());
        assertNotNull(gesture.x().findViewById(R.id.gesture_view));
    }

    @Test
    public void refusedGestureNeverReachesTheCallback() {
        UiHostActivity activity = Robolectric.buildActivity(UiHostActivity.class).setup().get();
        activity.acceptGestures = false;
        GestureFragment gesture = new GestureFragment();
        gesture.g(new Bundle());
        activity.f().a().a(android.R.id.content, gesture, "gesture").c();
        activity.f().b();

        // The shared tap helper sends a down and an up at one point, so only the host's refusal
        // can keep the code from the callback.
        GestureViewTest.tap((GestureView) gesture.x().findViewById(R.id.gesture_view));

        assertTrue(activity.gestures.isEmpty());
        assertFalse(gesture.x().findViewById(R.id.gesture_icon_center).getVisibility() == View.VISIBLE);
    }
}
