/*
 * Drives a tandem USB screen: it links to the device state controller, keeps the controller's
 * settings and key list in a UsbStatus, and turns gestures and key actions into numeric commands.
 * y() sets active before any connection work can run. onConnect then calls getServiceConnector,
 * which fetches the controller and the listener, registers notifyListener, may add a
 * TandemStatusFragment, builds usbStatus and shows the gesture panel. Later settings and key-list
 * events arrive through notifyListener and rewrite that same usbStatus, which TandemStatusFragment
 * reads directly. z() unregisters the listener and nulls the shared references, so later callbacks
 * meet null fields and their NullPointerExceptions are caught.
 */
package com.draratro.evc.app.launcher.tandem;

import android.os.Bundle;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.ColorSettings;
import com.draratro.evc.app.launcher.ArrayHolder;
import com.draratro.evc.app.launcher.DeviceCommand;
import com.draratro.evc.app.launcher.GestureFragment;
import com.draratro.evc.app.launcher.IndexPair;
import com.draratro.evc.app.launcher.IntValue;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.StatusEventHandler;
import com.draratro.evc.app.launcher.StatusPacket;
import com.draratro.evc.app.launcher.StateController2;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.tandem.TandemStatusFragment.UsbStatus;
import com.draratro.evc.app.launcher.util.Logger;

public class TandemMainFragment2 extends BaseLauncherFragment implements BaseLauncherFragment.ServiceConnector, GestureFragment.GestureCallback {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    final String tag = getClass().getSimpleName();
    /**
     * Set during connection setup from the controller's listener, used for the selected shortcut
     * and by onDisconnect, and nulled in z().
     */
    protected LauncherListener appService = null;
    /**
     * Receives key commands and the status listener; it is non-null only between
     * getServiceConnector fetching it and z().
     */
    private StateController2 usbService = null;
    /**
     * Package-private so TandemStatusFragment can read it. It is replaced with a new instance on
     * every connect and nulled in z().
     */
    UsbStatus usbStatus = null;
    /**
     * Gate for getServiceConnector: it is true from y() until z(), so a connect outside that
     * window does nothing.
     */
    private boolean active = false;

    @Override
    public void A() {
        super.A();
    }


    /**
     * Reuses the view returned by x() when it is non-null; the layout is inflated only when x()
     * yields null.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = x();
        if (view != null) return view;

        return inflater.inflate(R.layout.fragment_android_main, container, false);
    }


    @Override
    public void onConnect() {
        // Does nothing unless y() has already set active.
        getServiceConnector();
    }

    /**
     * Transport keys become one numeric command sent through the USB service: play/pause 0, AMS+
     * 1, AMS- 2, album up 3, album down 4. updateKeyInfo reads back the same numbering. Volume
     * keys go to the volume control and return without using the service. Other keys are ignored.
     */
    @Override
    public void onKeyAction(KeyAction keyAction) {

        Logger.debug(tag, "onClickKey");

        // Filled by the switch below. Volume and unlisted keys return before it is used, so only
        // the five transport keys ever reach the service.
        IntValue keyInfo = new IntValue();

        switch (keyAction) {
            case KEY_PLAY_PAUSE:
                keyInfo.setValue(0);
                break;

            case KEY_ALBUM_UP:
                keyInfo.setValue(3);
                break;

            case KEY_ALBUM_DOWN:
                keyInfo.setValue(4);
                break;

            case KEY_AMS_PLUS:
                keyInfo.setValue(1);
                break;

            case KEY_AMS_MINUS:
                keyInfo.setValue(2);
                break;

            case KEY_VOLUME_DOWN:
                // Down passes 0 and up passes 1, both here and for the sub volume keys below.
                getController().getDeviceInterface().hasIndex(0);
                return;

            case KEY_VOLUME_UP:
                getController().getDeviceInterface().hasIndex(1);
                return;

            case KEY_VOLUME_CTRL:
                showDialog();
                return;

            case KEY_SUB_VOLUME_UP: {
                getController().getDeviceInterface().containsIndex(1);
                return;
            }

            case KEY_SUB_VOLUME_DOWN: {
                getController().getDeviceInterface().containsIndex(0);
                return;
            }

            default:
                return;
        }

        // 10 is the initial state of UsbStatus; no key command is sent in that state
        if (usbService != null) {
            if (10 != usbStatus.getState())
                usbService.setValueHolder(keyInfo);
        }
    }

    @Override
    public void onGestureAccepted(int keyCode) {
        // Translates the gesture code and reuses the key path; for example, gesture 4 becomes
        // KEY_ALBUM_UP and is sent as command 3. A code that toRemoteKey does not list yields
        // null, and a Java switch on a null enum throws NullPointerException.
        KeyAction keyAction = toRemoteKey(keyCode);
        onKeyAction(keyAction);
    }


    @Override
    public void onDisconnect() {
        LauncherManager manager = LauncherManager.getInstance(getAppContext());
        ShortcutInfo itemByType = manager.getItemByType(12);

        // Reports the main item of type 12 to the app listener: its index as the code, type 13,
        // flag true and its label. appService is set only during connection setup and is cleared
        // in z().
        StatusPacket statusPacket = new StatusPacket();
        statusPacket.setCode(manager.indexOfMainItem(itemByType));
        statusPacket.setType(13);
        statusPacket.setFlag(true);
        statusPacket.setText(itemByType.getLabel());
        appService.removeView(statusPacket);
    }

    @Override
    public boolean shouldAcceptGesture(int keyCode) {
        // Accepts a gesture only when its mapped key is in the key list the device last reported.
        // Before the first connect and after z(), usbStatus is null and every gesture is refused.
        return usbStatus != null && usbStatus.getKeyState().contains(toRemoteKey(keyCode));
    }

    /**
     * Gesture codes start at 1, while device commands start at 0: 1 play/pause, 2 AMS+, 3 AMS-, 4
     * album up, 5 album down, 7 volume control. Code 6 and any other value give null.
     */
    public KeyAction toRemoteKey(int key) {
        KeyAction result = null;

        switch (key) {
            case 1:
                result = KeyAction.KEY_PLAY_PAUSE;
                break;
            case 2:
                result = KeyAction.KEY_AMS_PLUS;
                break;
            case 3:
                result = KeyAction.KEY_AMS_MINUS;
                break;
            case 4:
                result = KeyAction.KEY_ALBUM_UP;
                break;
            case 5:
                result = KeyAction.KEY_ALBUM_DOWN;
                break;
            case 7:
                result = KeyAction.KEY_VOLUME_CTRL;
                break;
        }

        return result;
    }


    /**
     * Receives controller events once connection setup has added it, and z() removes it. Each
     * handler catches NullPointerException, which covers events that arrive while usbStatus is
     * null.
     */
    StatusEventHandler notifyListener = new StatusEventHandler() {
        @Override
        public void onStop() {
            try {
                Logger.error(tag, "OnNotifyTrackChange().");

                registerHandler();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        @Override
        public void process(ArrayHolder arrayHolder) {
            try {
                Logger.error(tag, "OnNotifyKeyInfo().");

                updateKeyInfo(arrayHolder);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        @Override
        public void process(ColorSettings settings) {
            try {

                // Uses the same field mapping as the first fill in getServiceConnector: hue,
                // contrast, brightness, sharpness and saturation feed repeat mode, display mode,
                // status code, active and state, in that order. If one getter throws, the setters
                // before it have already taken effect.
                usbStatus.setRepeatMode(mapDisplayType(settings.getHue()));
                usbStatus.setDisplayMode(mapShuffleMode(settings.getContrast()));
                usbStatus.setStatusCode(mapRepeatMode(settings.getBrightness()));
                usbStatus.setActive(mapMuteFlag(settings.getSharpness()));
                usbStatus.setState(mapSourceType(settings.getSaturation()));

                // Pushes the new status code into the title text through the status fragment, if
                // one is attached.
                applyStatus(usbStatus);
                registerHandler();

            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        // Index pairs and device commands are ignored by this screen.
        @Override
        public void process(IndexPair indexPair) {
        }

        @Override
        public void process(DeviceCommand arrayHolder) {
        }
    };

    @Override
    public void y() {
        super.y();
        Logger.debug(tag, "onResume");
        isBookSource();
        // Must be true before onConnect runs, or getServiceConnector wires nothing.
        active = true;
        e(true);

        ActionBarFragmentActivity activity = (ActionBarFragmentActivity) n();

        TextView textView = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        // The preparing text stays until TandemStatusFragment, if added, writes the status code's
        // text into this same title view.
        textView.setText(R.string.main_predefined_preparing);
    }

    /**
     * Rebuilds the accepted-key list from device codes, using onKeyAction's numbering in reverse:
     * 0 play/pause, 1 AMS+, 2 AMS-, 3 album up, 4 album down. Other codes are skipped, so [0, 3,
     * 9] yields play/pause and album up. A null holder, status or array leaves the old list
     * untouched.
     */
    private void updateKeyInfo(ArrayHolder arrayHolder) {

        if (arrayHolder == null) {
            Logger.error(tag, "updateTunerKey() CTandemTunerKeyInfo is Null data.");
        } else if (usbStatus == null) {
            Logger.error(tag, "updateKeyInfo() UsbStatus is Null data.");
        } else {
            KeyActionList keyList = usbStatus.getKeyState();
            int[] key_array = arrayHolder.getValues();

            if (key_array == null) {
                Logger.error(tag, "updateKeyInfo() KeyInfo List is Null data.");
            } else {
                // Cleared in place, so the list object that usbStatus holds is refilled, and
                // setKeyState stores that same object again.
                keyList.clear();
                for (int key : key_array) {
                    switch (key) {
                        case 0:
                            keyList.add(KeyAction.KEY_PLAY_PAUSE);
                            break;
                        case 1:
                            keyList.add(KeyAction.KEY_AMS_PLUS);
                            break;
                        case 2:
                            keyList.add(KeyAction.KEY_AMS_MINUS);
                            break;
                        case 3:
                            keyList.add(KeyAction.KEY_ALBUM_UP);
                            break;
                        case 4:
                            keyList.add(KeyAction.KEY_ALBUM_DOWN);
                            break;
                    }
                }
                usbStatus.setKeyState(keyList);
            }
        }
    }

    /**
     * Passes 1 to 3 through and turns every other value into 0; for example, 5 gives 0. Its result
     * becomes the status code, which TandemStatusFragment shows as text for 0 to 3.
     */
    private int mapRepeatMode(int value) {
        int result = 0;

        switch (value) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Only 1 survives; any other value, 2 included, becomes 0.
     */
    private int mapShuffleMode(int value) {
        int result = 0;

        switch (value) {
            case 1:
                result = 1;
                break;
        }

        return result;
    }

    /**
     * True only for exactly 1; 0, 2 or a negative value give false.
     */
    private boolean mapMuteFlag(int value) {
        boolean result = false;

        switch (value) {
            case 1:
                result = true;
                break;
        }

        return result;
    }


    /**
     * Passes 1 to 9 through, else 0. The result never equals 10, the initial UsbStatus state, so
     * once this value is stored onKeyAction starts sending commands.
     */
    private int mapSourceType(int value) {

        int result = 0;

        switch (value) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            case 8:
                result = 8;
                break;
            case 9:
                result = 9;
                break;
        }
        return result;
    }


    /**
     * Passes 1 to 6 through, else 0; for example, 7 gives 0.
     */
    private int mapDisplayType(int value) {

        int result = 0;

        switch (value) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
        }
        return result;
    }

    /**
     * Connection setup, run from onConnect. Each step relies on the one before it: controller,
     * listener registration, status fragment, status fill, key list, then gesture panel and
     * callback. The outer catch silently ends setup at the first NullPointerException and leaves
     * the later steps undone.
     */
    private void getServiceConnector() {
        try {
            if (!active) {
                Logger.error(tag, "handleMessage() TandemUsbActivity is InActive.");
            } else {

                usbService = getController().getStateController();
                if (usbService == null) {
                    Logger.error(tag, "handleMessage() mUsbService is Null");
                } else {
                    appService = getController().getLauncherListener();
                    // A null listener is only logged and setup carries on. The getSelected call
                    // below then throws into the outer catch, after notifyListener is already
                    // registered.
                    if (appService == null) {
                        Logger.error(tag, "handleMessage() mApplicationService is Null");
                    }


                    usbService.addListener(notifyListener);

                    ColorSettings colorSettings = usbService.getSettings();
                    Shortcut selected = appService.getSelected();

                    try {
                        // The status fragment is added only for a visible selection, and only when
                        // none with this tag exists yet, so repeated connects do not stack copies.
                        // A null selection falls into the empty catch here and fails again at
                        // isEnabled below.
                        if (selected.isVisible()) {
                            TandemStatusFragment statusFragment = (TandemStatusFragment) q().a(TandemStatusFragment.class.getName());
                            if (statusFragment == null) {
                                statusFragment = new TandemStatusFragment();
                                r fragmentTransaction = q().a();
                                fragmentTransaction.a(R.id.actionbar_status, statusFragment, TandemStatusFragment.class.getName());
                                fragmentTransaction.c();
                            }
                        }
                    } catch (NullPointerException npe) {
                    }

                    // A fresh status starts at state 10, so key commands stay blocked until the
                    // settings below store a state.
                    usbStatus = new TandemStatusFragment.UsbStatus();

                    try {
                        // If colorSettings is null, this first getter throws, every default is
                        // kept, and state stays 10.
                        usbStatus.setRepeatMode(mapDisplayType(colorSettings.getHue()));
                        usbStatus.setDisplayMode(mapShuffleMode(colorSettings.getContrast()));
                        usbStatus.setStatusCode(mapRepeatMode(colorSettings.getBrightness()));
                        usbStatus.setActive(mapMuteFlag(colorSettings.getSharpness()));
                        usbStatus.setState(mapSourceType(colorSettings.getSaturation()));
                    } catch (NullPointerException npe) {
                    }

                    applyStatus(usbStatus);
                    registerHandler();
                    // Seeds the key list from the controller's current values instead of waiting
                    // for the next event.
                    updateKeyInfo(usbService.getValues());

                    // A disabled selection gets a status but no gesture panel and no gesture
                    // callback.
                    if (!selected.isEnabled()) return;

                    //show gesture
                    if (selected.isVisible()) {
                        showGesture(R.id.gesture_area, R.drawable.view_gesture_panel_bg);
                    } else {
                        showGestureFragment(R.id.gesture_area, R.drawable.view_gesture_panel_bg, false, true);
                    }
                    // This fragment answers the GestureCallback methods shouldAcceptGesture and
                    // onGestureAccepted.
                    setGestureCallback(this);
                }
            }
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Called from y(). registerHandler has an empty body, so only updateBackground has an effect.
     */
    private void isBookSource() {
        updateBackground();

        registerHandler();
    }

    /**
     * Writes through the status fragment found by tag; when the lookup yields null, the caught
     * exception makes this a no-op.
     */
    private void applyStatus(UsbStatus status) {
        try {
            ((TandemStatusFragment) q().a(TandemStatusFragment.class.getName())).updateStatusText(status);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Empty body, so the calls to it from y(), notifyListener and setup have no effect.
     */
    private void registerHandler() {
    }

    /**
     * The listener is added only when usbService was non-null, so a null here means there is
     * nothing to remove.
     */
    private void isServiceConnector() {
        if (usbService != null)
            usbService.removeListener(notifyListener);

    }

    @Override
    public void z() {
        setGestureCallback(null);
        active = false;
        // The listener is removed before usbService is nulled, since removal needs that reference.
        isServiceConnector();
        usbService = null;
        appService = null;
        usbStatus = null;
        // The status written into the title bar in y() leaves with this screen.
        ((TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).setText("");

        super.z();
    }


}
