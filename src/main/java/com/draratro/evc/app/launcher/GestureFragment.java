/*
 * Hosts a GestureView and forwards its gestures to a GestureCallback, which decides whether a
 * gesture is accepted and receives the accepted ones. The callback comes from the object passed to
 * a(Activity), else from s(), or later from setCallback(). y() finds the view, installs the
 * listener and applies display options from the bundle returned by k(). With no callback set, the
 * caught NullPointerException makes canHandle() return false and onGesture() drop the gesture.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GestureFragment
extends h {
    private GestureView gestureView;
    private GestureCallback callback;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the result of x() when it is non-null instead of inflating the layout again.
        return this.x() == null ? inflater.inflate(2131361820, container, false) : this.x();
    }

    @Override
    public void a(Activity activity) {
        // If the activity is not a GestureCallback, s() is tried next. If both attempts fail,
        // callback keeps its previous value, which may be null.
        try {
            this.callback = (GestureCallback)activity;
        }
        catch (ClassCastException e) {
            try {
                this.callback = (GestureCallback)this.s();
            }
            catch (ClassCastException e1) {
            }
            catch (NullPointerException e2) {
            }
        }
        super.a(activity);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void resetGesture() {
        try {
            // Does nothing when gestureView has not been set, either because y() has not run or
            // because the view lookup found nothing.
            this.gestureView.hideGuide();
        }
        catch (NullPointerException e) {
        }
    }

    @Override
    public void y() {
        super.y();

        // Looked up on every y() call, so the listener and options are applied again each time.
        this.gestureView = (GestureView)this.x().findViewById(2131231020);
        if (this.gestureView != null) {
            GestureView.OnGestureDetectListener listener = new GestureView.OnGestureDetectListener() {
                @Override
                public void onGesture(int dir, float x, float y) {
                    try {
                        // The callback is asked again at detection time, so a gesture is reported
                        // only if shouldAcceptGesture() still returns true then, whatever
                        // canHandle() returned earlier.
                        if (GestureFragment.this.callback.shouldAcceptGesture(dir)) {
                            GestureFragment.this.callback.onGestureAccepted(dir);
                        }
                    }
                    catch (NullPointerException e) {}
                }
                @Override
                public boolean canHandle(int gesture) {
                    boolean result = false;

                    try {
                        result = GestureFragment.this.callback.shouldAcceptGesture(gesture);
                    } catch (NullPointerException e) {}

                    return result;
                }
            };
            this.gestureView.setOnGestuerDetectListener(listener);

            Bundle bundle = k();
            // Each option uses a default when its key is missing: the drawable ID for the icon,
            // then false, true and false for the three flags.
            this.gestureView.setGestureCenterIconId(bundle.getInt("GESTURE_CENTER_RECOURCE_ID", 2131165267));
            this.gestureView.setGestureModeAlwaysDisplayGestureGuide(bundle.getBoolean("GESTURE_MODE_ALWAYS_DISPLAY", false));
            this.gestureView.setGestureModeEnableBackgroundImage(bundle.getBoolean("GESTURE_MODE_ENABLE_BACKGROUND_IMAGE", true));
            this.gestureView.setGestureModeEnableCenterIcon(bundle.getBoolean("GESTURE_MODE_ENABLE_CENTER_ICON", false));
        }
    }

    public static interface GestureCallback {
        public boolean shouldAcceptGesture(int gesture);
        public void onGestureAccepted(int gesture);
    }
}
