/*
 * Abstract base for menu screens that takes its TandemServiceConnection from a ControllerProvider
 * found on the Activity or on s(), and routes the transit_view item to an ItemActionHandler found
 * the same way. Volume-dialog steps become MenuKeyAction values for the abstract onKeyAction. The
 * GestureFragment child is placed, swapped or hidden under its class-name tag, and the volume
 * dialog uses VolumeDialogFragment's class name as its tag. isSourceActive and isSourceReady read
 * the selected Shortcut through the provider's controller. e() drops both looked-up objects, so
 * the source checks then fall back to their defaults.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.view.Menu;
import android.view.MenuItem;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseMenuFragment extends h
        implements VolumeDialogFragment.VolumeDialogListener {

    /**
     * getSimpleName gives the concrete subclass's name, so log lines show which menu wrote them.
     */
    private final String tag = getClass().getSimpleName();

    public static enum MenuKeyAction {
        KEY_BACK,
        KEY_MENU,
        KEY_VOLUME_DOWN,
        KEY_VOLUME_UP,
        KEY_AMS_MINUS,
        KEY_AMS_PLUS,
        KEY_PLAY_PAUSE,
        KEY_ALBUM_UP,
        KEY_ALBUM_DOWN,
        KEY_SEEK_PLUS,
        KEY_SEEK_MINUS,
        KEY_BAND_PLUS,
        KEY_BAND_MINUS,
        KEY_PRESET_PLUS,
        KEY_PRESET_MINUS,
        KEY_PRESET1,
        KEY_PRESET2,
        KEY_PRESET3,
        KEY_PRESET4,
        KEY_PRESET5,
        KEY_PRESET6,
        KEY_VOICEDIAL,
        KEY_REDIAL,
        KEY_DIALOG_OK,
        KEY_DIALOG_CANCEL,
        KEY_VOLUME_CTRL,
        KEY_SUB_VOLUME_DOWN,
        KEY_SUB_VOLUME_UP,
    }

    public interface ItemActionHandler {
        public void onAction();
    }

    private ItemActionHandler itemActionHandler = null;

    public interface ControllerProvider {
        public abstract TandemServiceConnection getController();
    }

    private ControllerProvider controllerProvider = null;

    /**
     * Same mapping as in BaseLauncherFragment: type 0 gives the KEY_VOLUME pair and 1 the
     * KEY_SUB_VOLUME pair, with dir 0 up and 1 down; for example (0, 1) sends KEY_VOLUME_DOWN, and
     * any other values are ignored.
     */
    @Override
    public void onVolumeStep(int type, int dir) {
        if (0 == type) {
            if (dir == 0) {
                onKeyAction(MenuKeyAction.KEY_VOLUME_UP);
            } else if (dir == 1) {
                onKeyAction(MenuKeyAction.KEY_VOLUME_DOWN);
            }
        } else if (1 == type) {
            if (dir == 0) {
                onKeyAction(MenuKeyAction.KEY_SUB_VOLUME_UP);
            } else if (dir == 1) {
                onKeyAction(MenuKeyAction.KEY_SUB_VOLUME_DOWN);
            }
        }
    }

    /**
     * Override this method to handle the key action.
     *
     * @param action The key action.
     */
    abstract public void onKeyAction(MenuKeyAction action);

    /**
    * Show Gesture.
    *
    * @param layoutId The resource Id of layout.
    * @param rsrcId   The resource Id of object.
    * @param backImg  Backgournd Image Option. true, draw. false, not draw.
    * @param always   always display option. true, always. false, no condition.
    */
    public void showGestureFragment(final int layoutId, final int rsrcId,
                                    final boolean backImg, final boolean always) {

         /*
          * Gesture Fragment.
          * add Instance.
          */
         h existGesture = q().a(
            GestureFragment.class.getName());

        // Same three cases as BaseLauncherFragment.showGestureFragment: add when no child exists,
        // apply ft.d when u() is true and the container matches, and swap in a new instance when
        // the container differs.
        if (null == existGesture) {
            h newGesture = new GestureFragment();

            r ft = q().a();

            Bundle param = new Bundle();
            // These keys match the launcher base's spelling and must change together in each
            // branch here.
            param.putInt("GESTURE_CENTER_RECOURCE_ID", rsrcId);
            param.putBoolean("GESTURE_MODE_ALWAYS_DISPLAY", always);
            param.putBoolean("GESTURE_MODE_ENABLE_BACKGROUND_IMAGE", backImg);

            newGesture.g(param);

            ft.a(layoutId, newGesture, GestureFragment.class.getName());

            ft.c();

        } else {
                // An IllegalArgumentException from any step is swallowed, so callers get no sign
                // that the gesture was not shown.
                try {
                    if (true == existGesture.u()) {
                        r ft = q().a();

                        if (existGesture.j() == layoutId) {
                            ft.d(existGesture);
                            ft.c();

                        } else {
                            h newGesture = new GestureFragment();

                            Bundle param = new Bundle();
                            param.putInt("GESTURE_CENTER_RECOURCE_ID", rsrcId);
                            param.putBoolean("GESTURE_MODE_ALWAYS_DISPLAY", always);
                            param.putBoolean("GESTURE_MODE_ENABLE_BACKGROUND_IMAGE", backImg);

                            newGesture.g(param);

                            ft.a(existGesture);

                            ft.a(layoutId, newGesture, GestureFragment.class.getName());

                            ft.c();
                        }

                    } else if (existGesture.j() != layoutId) {
                        r ft = q().a();

                        h newGesture = new GestureFragment();

                        Bundle param = new Bundle();
                        param.putInt("GESTURE_CENTER_RECOURCE_ID", rsrcId);
                        param.putBoolean("GESTURE_MODE_ALWAYS_DISPLAY", always);
                        param.putBoolean("GESTURE_MODE_ENABLE_BACKGROUND_IMAGE", backImg);

                        newGesture.g(param);

                        ft.a(existGesture);

                        ft.a(layoutId, newGesture, GestureFragment.class.getName());

                        ft.c();
                    }

                } catch (IllegalArgumentException e) {

                }
        }
    }

    /**
     * Both lookups run before super.a, each trying the Activity first and then s(); a failed cast
     * leaves that field null.
     */
    @Override
    public void a(Activity activity) {
        Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName());

        try {
            //IF Fragment is in activity.
            //Set Action Handler - Support two way.
            itemActionHandler = (ItemActionHandler) activity;

        } catch (ClassCastException e) {
            itemActionHandler = null;
        }

        try {
            controllerProvider = (ControllerProvider) activity;
        } catch (ClassCastException e) {
            controllerProvider = null;
        }

        // s() is consulted only when the Activity did not implement the interface.
        if (null == itemActionHandler) {
            //IF Fragment is in Fragment.
            try {
                itemActionHandler = (ItemActionHandler) s();
            } catch (ClassCastException ee) {
                itemActionHandler = null;
            }
        }

        if (null == controllerProvider) {
            //IF Fragment is in Fragment.
            try {
                controllerProvider = (ControllerProvider) s();
            } catch (ClassCastException ee) {
                controllerProvider = null;
            }
        }

        super.a(activity);
    }

    @Override
    public void a(Menu menu) {
        try {
            // shouldShowMenu runs only if shouldPrepareMenu is true; with the defaults neither
            // acts, and the results of shouldShowMenu and shouldHandleBack are discarded.
            if (shouldPrepareMenu()) {
                shouldShowMenu();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            shouldHandleBack();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.transit_view:
                try {
                    // With a null itemActionHandler the caught exception lets the case fall out of
                    // the switch to super.a(item), unlike the launcher base, which still returns
                    // true.
                    itemActionHandler.onAction();
                    return true;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
        }
        return super.a(item);
    }

    /**
     * Set Gesture Callback to this fragment's gestureFragment.
     *
     * @param gestureCallback Callback of a class which want to receive gesture touch event.
     * @return Returns true, if callback was set otherwise false.
     */
    public boolean setGestureCallback(GestureFragment.GestureCallback gestureCallback) {
        // A missing child gives null here, so false is returned and nothing is set; z() passes
        // null to clear the callback.
        GestureFragment gesture = (GestureFragment) q().a(GestureFragment.class.getName());

        if (null == gesture) {
            return false;
        } else {
            gesture.setCallback(gestureCallback);
            return true;
        }
    }

    /**
     * Returns the application context.
     */
    protected Context getAppContext() {
        Activity tmpActivity = n();
        return (null == tmpActivity) ? AppRemoteApplication.getAppContext() : tmpActivity.getApplicationContext();
    }

    /**
     * Dismiss volume dialog.
     */
    public void dismissDialog() {
        r ft = p().a();
        // The tag is VolumeDialogFragment's class name, so a dialog the launcher base showed under
        // "v_dialog" is not found here.
        h dialog = p().a(
                VolumeDialogFragment.class.getName());
        if (null != dialog) {
            ft.a(dialog);
            ft.c();
        }
    }

    /**
     * Show volume dialog.
     */
    public void showDialog() {
        r ft = p().a();

        h newDialog = new VolumeDialogFragment();
        newDialog.a(this ,0);

        h prevDialog = p().a(
                VolumeDialogFragment.class.getName());
        // Any earlier dialog with this tag goes to ft.a in the same r before the new one takes the
        // tag, and c() is called once.
        if (null != prevDialog) {
            ft.a(prevDialog);
        }

        ft.a(newDialog, VolumeDialogFragment.class.getName());
        ft.c();
    }

    /**
     * Returns true, if the volume control is enabled otherwise false.
     * Override this method to control volume. Default: false
     */
    @Override
    public boolean canControlVolume() {
        return false;
    }

    /**
     * These three hooks default to false and are called only from a(Menu).
     */
    protected boolean shouldHandleBack() {
        return false;
    }

    protected boolean shouldShowMenu() {
        return false;
    }

    protected boolean shouldPrepareMenu() {
        return false;
    }

    /**
     * Hide gesture fragment.
     */
    public void hideGestureFragment() {
        /*
         * Gesture Fragment.
         * get Instance.
         */
        h gesture = q().a(
                GestureFragment.class.getName());

        if (null != gesture) {
            r ft = q().a();
            if (true == v()) {
                ft.a(gesture);
            } else {
                ft.c(gesture);
            }
            ft.c();
        }
    }

    /**
     * Dismiss gesturee.
     * @return true  Gesture was dismissed.
     *         false Gesture was not dismissed.
     */
    public boolean dismissGesture() {
            try {
                // There is no t() check here, so the gesture is reset whenever a child exists.
                GestureFragment gesture = (GestureFragment) q().a(
                        GestureFragment.class.getName());

                if (null != gesture) {
                    gesture.resetGesture();
                    return true;
                }

            } catch (NullPointerException e) {
                //Do nothing.
            }
            return false;
        }

    /**
     * Show gesture.
     *
     * @param layoutId The resource Id of layout.
     * @param rsrcId   The resource Id of object.
     */
    public void showGesture(int layoutId, int rsrcId) {
        showGestureFragment(layoutId, rsrcId, true, false);
    }

    /**
     * Check if source is active.
     *
     * @return True if source is active otherwise false.
     */
    protected boolean isSourceActive() {
        // Defaults to true, so a missing provider, controller, listener or selected shortcut
        // counts as active; only a selected shortcut whose isEnabled() is false gives false.
        boolean ret = true;
        try {
            if (!getController().getLauncherListener().getSelected().isEnabled()) {
                ret = false;
            }
        } catch (NullPointerException e) { }
        return ret;
    }

    /**
     * Check if source is ready.
     *
     * @return True if source is ready otherwise false.
     */
    protected boolean isSourceReady() {
        try {
            Shortcut shortcut = getController().getLauncherListener().getSelected();
            // Ready means enabled but not visible, and any null along the chain gives false, the
            // opposite default of isSourceActive; for example enabled true and visible true
            // returns false.
            if (shortcut.isEnabled() && (!shortcut.isVisible())) {
                return true;
            }
        } catch (NullPointerException e) { }
        return false;
    }

    /**
     * Returns controller.
     *
     * @return the service connection, or null if none is provided
     */
    protected TandemServiceConnection getController() {
        TandemServiceConnection controller = null;
        try {
            // A null controllerProvider prints the trace and returns null, which the
            // NullPointerException catches in isSourceActive and isSourceReady turn into their
            // defaults.
            controller = controllerProvider.getController();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return controller;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing fragment; it
     * offers only clear, add and contains, with duplicates allowed.
     */
    public class KeyActionQueue {

        protected ArrayList<MenuKeyAction> keys = new ArrayList<MenuKeyAction>();

        public void clear() {
            keys.clear();
        }

        public void add(MenuKeyAction key) {
            keys.add(key);
        }

        public boolean contains(MenuKeyAction key) {
            // A null key returns false at once; otherwise the list is scanned in insertion order.
            if (key != null) {
                Iterator<MenuKeyAction> iterate = keys.iterator();
                while (iterate.hasNext()) {
                    if (iterate.next().equals(key)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void e() {
        // Both references are dropped, so later transit_view clicks fall to super.a(item) and
        // getController() returns null.
        itemActionHandler = null;
        controllerProvider = null;
        super.e();
    }

    @Override
    public void y() {
        super.y();
    }

    @Override
    public void z() {
        // The dialog is dismissed and the gesture callback cleared before super.z; a missing
        // gesture child makes setGestureCallback return false, which is ignored.
        dismissDialog();

        setGestureCallback(null);

        super.z();
    }

}
