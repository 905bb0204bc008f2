/*
 * Abstract base for launcher screens. It finds the background ImageView in y(), loads a scaled
 * image chosen by a preference on each layout pass, and releases that bitmap in A(). Subclasses
 * that also implement ServiceConnector get the TandemServiceConnection bound with a Handler whose
 * CONNECT message drives onConnect, and unbound again in z(). Volume-dialog steps and key presses
 * reach subclasses as KeyAction values through the abstract onKeyAction. A GestureFragment child
 * is placed, swapped or hidden under its class-name tag, and one volume dialog is kept under the
 * tag "v_dialog".
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.draratro.evc.app.launcher.util.BitmapScaler;
import com.draratro.evc.app.launcher.util.GlobalLayoutHelper;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseLauncherFragment extends h
    implements ViewTreeObserver.OnGlobalLayoutListener, VolumeDialogFragment.VolumeDialogListener {

    /**
     * Log tag for logger.
     */
	private final String logTag = toString();

    /**
     * For stretch center crop.
     */
    private ImageView backgroundView = null;

    public static class PlaceholderHolder {
    }

    /**
     * Set ActionHandler By Activity. If this instance is an Activity.
     */
    private ActionHandler actionHandler = null;

    /**
     * Action value.
     */
    private String sourceAction = null;

    /**
     * Handle By nextWindow action.
     */
    public interface ActionHandler {
        public void onAction();
    }

    public interface ServiceConnector {
        abstract public void onConnect();
        abstract public void onDisconnect();
    }

    /*
     * Returns true, if this fragments supports service connection otherwise false
     */
    private boolean isServiceConnector() {
		try {
			// isAssignableFrom on getClass() tests whether the concrete subclass implements
			// ServiceConnector; the result decides whether y() calls registerHandler() and z()
			// calls connectService().
			return (true == ServiceConnector.class.isAssignableFrom(getClass())) ? true : false;
		} catch(NullPointerException e) {
			Logger.error(logTag, "isServiceConnecter null pointer Ex", e);
		}
		return false;
    }

    /**
     * Returns ServiceConnector object. Null if this fagment does not support service connection.
     */
    private ServiceConnector getServiceConnector() {
        try {
            if (true == isServiceConnector()) {
                // The cast runs only after isServiceConnector() is true, so a subclass without the
                // interface gets null here rather than reaching the ClassCastException branch.
                return (ServiceConnector) this;
            }
        } catch (ClassCastException e) {
            Logger.error(logTag, "getServiceConnecter class cast error", e);
        }
        return null;
    }

    /*
     * Returns true, if the source action is the book action.
     */
    private boolean isBookSource() {
        try {
            // A null sourceAction throws inside equals and lands in the empty catch, so having no
            // source action counts as not the book action.
            if (sourceAction.equals("com.draratro.evc.app.launcher.action.book"))
                return true;
        } catch (NullPointerException e) { }
        return false;
    }

    /**
     * Kept so updateBackground() and A() can recycle the decoded image when the preference changes
     * or the view goes away.
     */
    Bitmap backgroundBitmap = null;

    /**
     * -1 means nothing is loaded; valid indexes are 0 to 2, so -1 always differs and forces the
     * next updateBackground() to load whatever the preference selects.
     */
    int backgroundIndex = -1;

    /**
     * Handler for messages from the service connection.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the CONNECT code is handled; any other msg.what falls through the switch and
            // does nothing.
            switch (msg.what) {
                case TandemServiceConnection.ServiceState.CONNECT:
                    ServiceConnector serviceConnector = getServiceConnector();
                    if (serviceConnector != null) {
                        // refreshLabels runs before onConnect, so whatever it updates is already
                        // in place when the subclass handles the connection.
                        controller.getDeviceInterface().refreshLabels();
                        serviceConnector.onConnect();
                        // When the arguments carried the book action, onDisconnect follows
                        // immediately and sourceAction is cleared, so later CONNECT messages run
                        // only refreshLabels and onConnect.
                        if(true == isBookSource()) {
							serviceConnector.onDisconnect();
							sourceAction = null;
                        }
                    }
                    break;
            }

        }
    };

    private void registerHandler() {
        // Hands the application context and the handler above to the controller; handleMessage
        // expects ServiceState codes in msg.what.
        controller.bind(getAppContext(), handler);
    }

    private void connectService() {
        // Calls unbind with the application context; z() uses it to undo the bind done in
        // registerHandler().
        controller.unbind(getAppContext());
    }

    /**
     * Resource recycle.
     *
     * @param v target view
     */
    public static final void recycleView(View v) {
        // Walks the view tree depth-first, clearing image, progress, thumb and background
        // drawables so the views stop referencing them; a null view ends the walk through the
        // caught NullPointerException.
        try {
            // ImageButton is a subclass of ImageView, so it is tested first, though both branches
            // clear the same drawable.
            if (v instanceof ImageButton) {
                ((ImageButton)v).setImageDrawable(null);
            } else if (v instanceof ImageView) {
                ((ImageView)v).setImageDrawable(null);
            } else if (v instanceof SeekBar) {
                ((SeekBar)v).setProgressDrawable(null);
                ((SeekBar)v).setThumb(null);
            }
            v.setBackgroundDrawable(null);
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)v;
                // The child count is read once; the recursion only clears drawables and never adds
                // or removes children, so the bound stays valid.
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    recycleView(viewGroup.getChildAt(i));
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Gesture Fragment KeyActionList.
     */
    public static class KeyActionList {
        /**
         * Duplicates are allowed because add does not check contains first.
         */
        protected ArrayList<KeyAction> keys = new ArrayList<KeyAction>();

        public void clear() {
            this.keys.clear();
        }

        public void add(KeyAction key) {
            this.keys.add(key);
        }

        /**
         * A null key returns false without scanning; otherwise it is a linear scan using enum
         * equality.
         */
        public boolean contains(KeyAction key) {
            if (key != null) {
                Iterator<KeyAction> iterate = keys.iterator();
                while (iterate.hasNext()) {
                    if (iterate.next().equals(key)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * KeyAction.
     */
    public static enum KeyAction {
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

    /**
     * Override this method to handle the key action.
     * @param action The key action.
     */
    abstract public void onKeyAction(KeyAction action);

    /**
     * Service connection.
     */
    private TandemServiceConnection controller =
        new TandemServiceConnection();


    /**
     * type 0 maps to the KEY_VOLUME pair and type 1 to the KEY_SUB_VOLUME pair, with dir 0 meaning
     * up and 1 down; for example onVolumeStep(1, 1) calls onKeyAction(KEY_SUB_VOLUME_DOWN), and
     * any other type or dir is ignored.
     */
    @Override public void onVolumeStep(int type, int dir) {
        if (0 == type) {
            if (dir == 0) {
                onKeyAction(KeyAction.KEY_VOLUME_UP);
            } else if (dir == 1) {
                onKeyAction(KeyAction.KEY_VOLUME_DOWN);
            }
        } else if (1 == type) {
            if (dir == 0) {
                onKeyAction(KeyAction.KEY_SUB_VOLUME_UP);
            } else if (dir == 1) {
                onKeyAction(KeyAction.KEY_SUB_VOLUME_DOWN);
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.a(inflater, container, savedInstanceState);
    }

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

        // With no child under the GestureFragment class-name tag, a new GestureFragment gets its
        // three options through g(param) and is passed to ft.a with layoutId and that same tag,
        // which later lookups use.
        if (null == existGesture) {
            h newGesture = new GestureFragment();

            r ft = q().a();

            Bundle param = new Bundle();
            // The same three Bundle keys are written in all three branches, spelled as they stand,
            // so any change to a key has to be made in each of them.
            param.putInt("GESTURE_CENTER_RECOURCE_ID", rsrcId);
            param.putBoolean("GESTURE_MODE_ALWAYS_DISPLAY", always);
            param.putBoolean("GESTURE_MODE_ENABLE_BACKGROUND_IMAGE", backImg);

            newGesture.g(param);

            ft.a(layoutId, newGesture, GestureFragment.class.getName());

            ft.c();

        } else {
            // For an existing child: if u() is true and j() equals layoutId, only ft.d is applied;
            // if j() differs, the old one goes to ft.a and a new one with fresh options is added
            // under the tag. When u() is false, nothing happens unless the container differs.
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
     * Looks for an ActionHandler first on the Activity passed in, then on s(); if neither cast
     * succeeds, actionHandler stays null and the transit_view item reaches the
     * NullPointerException path of a(MenuItem).
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());

        //IF Fragment is in activity.
        //Set Action Handler - Support two way.
        try {
            actionHandler = (ActionHandler) activity;
        } catch (ClassCastException e) {
            actionHandler = null;
            //IF Fragment is in Fragment.
            try {
                actionHandler = (ActionHandler) s();
            } catch (ClassCastException ee) {
                actionHandler = null;
            }
        }

    }

    @Override
    public boolean a(MenuItem item) {

        switch (item.getItemId()) {

            // The transit_view item always reports handled (true), even with no handler set; the
            // NullPointerException is only printed.
            case R.id.transit_view:

                try {
                    actionHandler.onAction();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return true;

            default:
                return super.a(item);
        }
    }

    /*
     * Set Callback.
     */
    public boolean setGestureCallback(GestureFragment.GestureCallback gestureCallback) {

        // If no child is under the tag, the cast of null succeeds, setCallback throws, and the
        // catch reports false; z() passes null here to clear the callback.
        try {
            GestureFragment gesture = (GestureFragment) q().a(GestureFragment.class.getName());

            gesture.setCallback(gestureCallback);

            return true;

        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Called from initSetup() when the fragment starts. Override this method to prepare before the service handler is registered.
     */
    public void onSetup() {
    }

    /**
     * Returns controller.
     *
     * @return the service connection
     */
    public TandemServiceConnection getController() {
        // The field is assigned once at construction and never reassigned, so every caller gets
        // the same connection object.
        return controller;
    }

    /**
     * Dismiss volume dialog.
     */
    public void dismissDialog() {

        // Uses the same "v_dialog" tag as showDialog; when no dialog has that tag, the r from
        // p().a() is left without c() being called.
        r ft = p().a();
        h dialog = p().a(
            "v_dialog");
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
        // Passes this fragment and 0 to the dialog; this class implements VolumeDialogListener and
        // overrides its onVolumeStep and canControlVolume.
        newDialog.a(this, 0);

        h prevDialog = p().a(
            "v_dialog");
        // Any earlier dialog under "v_dialog" goes to ft.a in the same r before the new one is
        // given that tag, and c() is called once for both.
        if (null != prevDialog) {
            ft.a(prevDialog);
        }

        ft.a(newDialog, "v_dialog");
        ft.c();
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
            // Only acts when t() is true; otherwise, or when no GestureFragment child is found, it
            // returns false without touching any gesture.
            if (true == t()) {

                GestureFragment gesture = (GestureFragment) q().a(
                    GestureFragment.class.getName());

                if (null != gesture) {
                    gesture.resetGesture();
                    return true;
                }
            }

        } catch (NullPointerException e) {
            //Do nothing.
        }
        return false;
    }

    /**
     * Returns true, if the volume control is enabled otherwise false.
     */
    @Override
    public boolean canControlVolume() {
		try {
			// Returns true only when the device interface reports isEmpty(); a null device
			// interface prints the trace and yields false.
			if (getController().getDeviceInterface().isEmpty()) {
				return true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

        return false;
    }

    /**
     * Request to update background image. If image was changed, it reflects.
     */
    public void updateBackground() {
        try {
            // The stored string is matched against three resource strings to pick index 0, 1 or 2,
            // and an unknown value falls back to 0. Example: a preference equal to background_3
            // gives index 2; with backgroundIndex at 1, the old drawable and bitmap are released,
            // then loadBackground(2) runs.
            final String pref = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getString(b(R.string.pref_background_key),
                           b(R.string.background_default));

            int index = 0;
            if (pref.equals(b(R.string.background_1))) {
                index = 0;
            } else if (pref.equals(b(R.string.background_2))) {
                index = 1;
            } else if (pref.equals(b(R.string.background_3))) {
                index = 2;
            }
            // Reloading only when the view exists and the index changed keeps repeated layout
            // passes, which call this each time, from decoding again.
            if (null != backgroundView && backgroundIndex != index) {
                try {
                    // The drawable is detached before recycle so the view no longer draws the
                    // recycled bitmap.
                    backgroundView.setImageDrawable(null);
                } catch (NullPointerException e) {
                }
                try {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                } catch (NullPointerException e) {
                }

                loadBackground(index);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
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
     * Returns the application context.
     */
    protected Context getAppContext() {
        // Falls back to AppRemoteApplication's context when n() returns null.
        Activity tmpActivity = n();
        return (null == tmpActivity) ? AppRemoteApplication.getAppContext() : tmpActivity
            .getApplicationContext();
    }

    /**
     * Setup before the fragment starts.
     */
    protected void initSetup() {
        // Its only shown caller is y(), which runs it after the layout listener is added and
        // before registerHandler().
        onSetup();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Without arguments sourceAction stays null, and isBookSource() then returns false.
        final Bundle args = k();
        if (args != null) {
			sourceAction = args.getString("com.draratro.evc.app.launcher.SOURCE_ACTION");
        }
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void e() {

        // After this, the transit_view item only prints a NullPointerException until a(Activity)
        // sets a handler again.
        actionHandler = null;

        super.e();
    }

    @Override
    public void A() {
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());

        backgroundView = null;
        try {
            backgroundView.setImageDrawable(null);
        } catch (NullPointerException e) {
        }
        try {
            // backgroundIndex is reset before recycle, so even when the bitmap is null and recycle
            // throws, the next updateBackground() reloads.
            backgroundIndex = -1;
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        } catch(NullPointerException e) {
        }

        super.A();
    }

    /**
     * Load a background image to background view.
     */
    public void loadBackground(int index) {

        // Decoding waits until the view has a non-zero width and height, because BitmapScaler is
        // given the view. backgroundIndex is then left unchanged, so the next layout pass retries.
        if (0 < backgroundView.getWidth() && 0 < backgroundView.getHeight()) {
            final TypedArray backgrounds = o().obtainTypedArray(R.array.background_resource);
            // An index with no resource in the typed array falls back to background1_wvga.
            final int resId = backgrounds.getResourceId(index, R.mipmap.background1_wvga);

            backgroundBitmap = BitmapScaler
                .decodeScaledBitmap(n().getApplicationContext(), backgroundView, resId);

            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundView.setImageBitmap(backgroundBitmap);
            backgroundView.setVisibility(View.VISIBLE);

            // The TypedArray is recycled only after resId has been read from it.
            backgrounds.recycle();

            // Recorded only after a load, so updateBackground() compares against the image
            // actually shown.
            backgroundIndex = index;
        }
    }

    /**
     * Clear fragment on current view.
     */
    @Override
    public void h() {
        // The subtree from x() has its drawables cleared through recycleView before the superclass
        // call.
        Logger.debug(logTag, "onDestroyView : " + this.toString());

        /*
         * Resource Collection.
         */
        recycleView(x());

        super.h();
    }

    /**
     * Update starting background after view is ready.
     */
    @Override
    public void onGlobalLayout() {
        // Every layout pass of the background view calls updateBackground(), which returns early
        // unless the index changed; this is how the first image gets loaded once the view has a
        // size.
        updateBackground();

        /*
         * Disable the effect of long click on the action bar.
         */
        try {
            // Each lookup goes through n() in its own try, so a missing view or null n() in one
            // does not skip the other.
            View home = n().findViewById(R.id.transit_view);
            home.setLongClickable(false);
        } catch (NullPointerException e) { }
        try {
            View voice = n().findViewById(R.id.action_voice_search);
            voice.setLongClickable(false);
        } catch (NullPointerException e) { }
    }

    /**
     * Start service.
     */
    @Override
    public void y() {
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());

        View v = x();

        try {
            // A layout without R.id.backgroundView leaves backgroundView null; the
            // NullPointerException from adding the listener is caught, so no listener exists and
            // updateBackground() does nothing.
            backgroundView = (ImageView) v.findViewById(R.id.backgroundView);

            backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        } catch (NullPointerException e) {
            //Do nothing if no background view.
        }

        // onSetup runs before registerHandler(), so subclass setup is done before a CONNECT
        // message can reach handleMessage.
        initSetup();

        if(true == isServiceConnector())
            registerHandler();

		super.y();
    }

    /**
     * Stop service.
     */
    @Override
    public void z() {

        // z() undoes y() and the dialog: the dialog is dismissed, the gesture callback cleared
        // (false if no child exists), the connection unbound for connectors, and the layout
        // listener removed.
        dismissDialog();

        setGestureCallback(null);

        if(true == isServiceConnector())
            connectService();

        /*
         * OnGlobalLayoutListener
         * Remove.
         */
        try {
            GlobalLayoutHelper.removeOnGlobalLayoutListener(backgroundView
                .getViewTreeObserver(),
                                       this);
        } catch (NullPointerException e) {
            //Do nothing if no instance.
        }

        super.z();
    }
}
