/*
 * Connects the detail screen to a ScreenController service and keeps a cached PlaybackState in
 * step with it. y() first redraws the cached state and then sets active, after which onConnect can
 * run connectService. connectService registers the event listener, copies a VoiceConfig snapshot
 * into the state, loads five slot items and the key list, and shows the gesture frame. Listener
 * callbacks push later changes through the same setState and isBookSource redraw, while key
 * actions and accepted gestures go back to the service or the device interface. z() clears active
 * before unbindServices removes the listener and drops both service references.
 */
package com.draratro.evc.app.launcher.sxm;

import android.os.Bundle;

import com.draratro.evc.app.launcher.BaseLauncherFragment.KeyAction;
import com.draratro.evc.app.launcher.BaseLauncherFragment.ServiceConnector;
import com.draratro.evc.app.launcher.BaseLauncherFragment.KeyActionList;
import com.draratro.evc.app.launcher.GestureFragment.GestureCallback;
import com.draratro.evc.app.launcher.IndexTable;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.LevelSetting2;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ScreenController;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.SlotEntry;
import com.draratro.evc.app.launcher.StatusPacket;
import com.draratro.evc.app.launcher.ValueEventHandler;
import com.draratro.evc.app.launcher.VoiceConfig;
import com.draratro.evc.app.launcher.util.Logger;

public class SxmFragment extends DetailFragment
                         implements GestureCallback, ServiceConnector {
    private final String tag = SxmFragment.class.getSimpleName();

    /**
     * Both service references are set in connectService and cleared in unbindServices. While
     * sxmService is null, onKeyAction does nothing and isServiceConnector falls back to the base
     * class.
     */
    private ScreenController sxmService;
    private LauncherListener appService;

    private boolean active;

    /**
     * Slot items last read by isServiceConnector: five entries, with null where a slot was
     * missing.
     */
    private DetailItem[] items;
    /**
     * Cached state created in a() and reused across connections, so y() can redraw the last known
     * values before the service answers.
     */
    private PlaybackState state2;

    /**
     * Each callback catches NullPointerException, so an event arriving before a() has created the
     * state is printed and dropped rather than thrown back to the service.
     */
    private ValueEventHandler listener = new ValueEventHandler() {
        @Override
        public void process(VoiceConfig data) {
            try {
                // Fields are copied with the same pairing as connectService: the config level goes
                // to count, the count to level, and the mode to status through setIconLevel. Then
                // the screen is redrawn.
                state2.setCount(data.getLevel());
                state2.setValue(data.getTimeoutMs());
                state2.setLevel(data.getCount());
                state2.setStatus(setIconLevel(data.getMode()));
                state2.setSelected(data.isEnabled());
                setState(state2);
                isBookSource();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void process(IndexTable data) {
            try {
                Logger.error(tag, "OnNotifyKeyInfo().");
                updateKeyInfo(data);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void process(SlotEntry data) {
            try {
                // Builds one item the same way isServiceConnector does and hands it to updateItem.
                DetailItem item = new DetailItem();
                item.setCategory(mapTrackSource(data.getPosition()));
                item.setText(data.getLabel());
                item.setDisplay(mapSourceCode(data.getStatus()));
                updateItem(item);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onClose() {
            try {
                Logger.error(tag, "OnNotifyTrackChange().");
                isBookSource();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }; // end of ValueEventHandler()

    private void updateKeyInfo(IndexTable data) {
        // Rebuilds the key list in place from the ids the service reports. Each id 0 to 11 appends
        // its KeyAction, unknown ids are skipped, and a repeated id appends again. For example,
        // ids 2, 9 and 40 give KEY_BAND_PLUS and KEY_PRESET4. A null table, state or id array
        // returns early and leaves the old list intact.
        if (null == data) {
            Logger.warn(tag, "updateKeyInfo() CTandemSxmKeyInfo is Null data.");
            return;
        }

        if (null == state2) {
            Logger.warn(tag, "updateKeyInfo() SxmPlayInfo is Null data.");
            return;
        }

        KeyActionList keyList = state2.getInfo();
        int[] list = data.getValues();

        if (null == list) {
            Logger.warn(tag, "updateKeyInfo() KeyInfo List is Null data.");
            return;
        }
        // Cleared only after every check passes, so an update with no data never empties the list.
        keyList.clear();

        for (int i = 0, limit = list.length; i < limit; i++) {
            int id = list[i];
            switch (id) {
            case 0:
                keyList.add(KeyAction.KEY_SEEK_PLUS);
                break;
            case 1:
                keyList.add(KeyAction.KEY_SEEK_MINUS);
                break;
            case 2:
                keyList.add(KeyAction.KEY_BAND_PLUS);
                break;
            case 3:
                keyList.add(KeyAction.KEY_BAND_MINUS);
                break;
            case 4:
                keyList.add(KeyAction.KEY_PRESET_PLUS);
                break;
            case 5:
                keyList.add(KeyAction.KEY_PRESET_MINUS);
                break;
            case 6:
                keyList.add(KeyAction.KEY_PRESET1);
                break;
            case 7:
                keyList.add(KeyAction.KEY_PRESET2);
                break;
            case 8:
                keyList.add(KeyAction.KEY_PRESET3);
                break;
            case 9:
                keyList.add(KeyAction.KEY_PRESET4);
                break;
            case 10:
                keyList.add(KeyAction.KEY_PRESET5);
                break;
            case 11:
                keyList.add(KeyAction.KEY_PRESET6);
                break;
            }
        }

        state2.setInfo(keyList);
    }

    /**
     * Runs from y() before active is set, so it draws the cached state2. When the service is
     * missing, isServiceConnector falls back to super, and a null array ends in the swallowed
     * exception.
     */
    private void registerHandler() {
        setState(state2);
        isBookSource();

        try {
            items = isServiceConnector();
            for (DetailItem item : items) {
                updateItem(item);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * The inverse of updateKeyInfo: KEY_PRESET3 gives 8, for example, and unlisted keys give 12.
     */
    private int bindRow(KeyAction key) {
        int level = 0;
        switch (key) {
        case KEY_SEEK_PLUS:
            level = 0;
            break;
        case KEY_SEEK_MINUS:
            level = 1;
            break;
        case KEY_BAND_PLUS:
            level = 2;
            break;
        case KEY_BAND_MINUS:
            level = 3;
            break;
        case KEY_PRESET_PLUS:
            level = 4;
            break;
        case KEY_PRESET_MINUS:
            level = 5;
            break;
        case KEY_PRESET1:
            level = 6;
            break;
        case KEY_PRESET2:
            level = 7;
            break;
        case KEY_PRESET3:
            level = 8;
            break;
        case KEY_PRESET4:
            level = 9;
            break;
        case KEY_PRESET5:
            level = 10;
            break;
        case KEY_PRESET6:
            level = 11;
            break;
        default:
            level = 12;
            break;
        }
        return level;
    }

    private void connectService() {
        // Only proceeds between y() and z().
        if (false == active) {
            Logger.error(tag, "handleMessage() TandemSxmActivity is InActive.");
            return;
        }
        sxmService = getController().getScreenController();
        if (null == sxmService) {
            Logger.error(tag, "handleMessage() mSxmService is Null");
            return;
        }

        appService = getController().getLauncherListener();
        if (null == appService) {
            Logger.error(tag, "handleMessage() mApplicationService is Null");
        }

        // Registers the listener, then reads the config snapshot into state2, redraws, loads the
        // slot items, and finally rebuilds the key list from getStatus.
        sxmService.addListener(listener);
        VoiceConfig config = sxmService.getState();
        state2.setCount(config.getLevel());
        state2.setValue(config.getTimeoutMs());
        state2.setLevel(config.getCount());
        state2.setStatus(setIconLevel(config.getMode()));
        state2.setSelected(config.isEnabled());
        setState(state2);
        isBookSource();
        items = isServiceConnector();

        for (DetailItem child2 : items) {
            updateItem(child2);
        }

        updateKeyInfo(sxmService.getStatus());

        Shortcut shortcut = appService.getSelected();
        // The gesture frame is shown only for an enabled selected shortcut: a visible shortcut
        // uses showGesture, and any other uses showGestureFragment with the two flags given. A
        // null shortcut throws inside the try and skips this step.
        try {
            if (true == shortcut.isEnabled()) {
                if (true == shortcut.isVisible()) {
                    showGesture(R.id.gestureFrame, R.drawable.xx_radio_bk_day);
                } else {
                    showGestureFragment(R.id.gestureFrame, R.drawable.xx_radio_bk_day, false, true);
                }
                setGestureCallback((GestureCallback) this);
            }
        } catch (NullPointerException e) {
        }
    }

    private void unbindServices() {
        // Reverses connectService: hides the gesture frame, removes the listener when a service is
        // held, unbinds the controller and drops both references, so the next connectService
        // fetches them again.
        setState(state2);
        hideGestureFragment();
        setGestureCallback(null);

        if (null != sxmService) {
            sxmService.removeListener(listener);
        }

        getController().unbind(getAppContext());
        appService = null;
        sxmService = null;
    }

    private int setIconLevel(int type) {
        // Passes modes 0 to 2 through and maps every other mode to 3; for example -1 becomes 3.
        int level = 0;
        switch (type) {
        case 0:
            level = 0;
            break;
        case 1:
            level = 1;
            break;
        case 2:
            level = 2;
            break;
        default:
            level = 3;
            break;
        }
        return level;
    }

    private int mapSourceCode(int code) {
        // Reorders status codes: 0 becomes 1, 1 becomes 2, 2 becomes 0, and anything else becomes
        // 3.
        switch (code) {
        case 0:
            return 1;
        case 1:
            return 2;
        case 2:
            return 0;
        }
        return 3;
    }

    private int mapTrackSource(int code) {
        // Positions 0 to 5 pass through; any other value becomes 6.
        int position = 6;
        switch (code) {
        case 0:
            position = 0;
            break;
        case 1:
            position = 1;
            break;
        case 2:
            position = 2;
            break;
        case 3:
            position = 3;
            break;
        case 4:
            position = 4;
            break;
        case 5:
            position = 5;
            break;
        }
        return position;
    }

    @Override
    public void onConnect() {
        // Returns early unless y() has already set active.
        connectService();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // A fresh state is created here. The listener and connectService dereference it, so they
        // rely on this having run.
        state2 = new PlaybackState();
        Logger.debug(tag, "onCreate()");
    }

    @Override
    public void A() {
        super.A();
        Logger.debug(tag, "onDestroy()");
    }

    @Override
    public void onDisconnect() {
        // Builds a status packet for the launcher item of type 7: code is that item's index in the
        // main list, type 8, flag set, and text its label. The packet goes to removeView, so
        // appService must still be set.
        LauncherManager manager = LauncherManager.getInstance(getAppContext());
        ShortcutInfo shortcut = manager.getItemByType(7);
        StatusPacket packet = new StatusPacket();
        packet.setCode(manager.indexOfMainItem(shortcut));
        packet.setType(8);
        packet.setFlag(true);
        packet.setText(shortcut.getLabel());

        appService.removeView(packet);
    }

    @Override
    public void onGestureAccepted(int code) {
        // Maps the gesture code to a key with setCountText and handles it like a key press.
        onKeyAction(setCountText(code));
    }

    @Override
    public void onKeyAction(KeyAction action) {
        // Ignored while no service is connected. Volume keys go to the device interface, 1 for up
        // and 0 for down, and the control key opens the dialog. Every other key is sent as a
        // LevelSetting2 whose value is bindRow's index; for example KEY_PRESET1 sends 6.
        if (null != sxmService) {
            switch (action) {
            case KEY_VOLUME_UP:
                getController().getDeviceInterface().hasIndex(1);
                break;
            case KEY_VOLUME_DOWN:
                getController().getDeviceInterface().hasIndex(0);
                break;
            case KEY_VOLUME_CTRL:
                showDialog();
                break;
            case KEY_SUB_VOLUME_UP:
                getController().getDeviceInterface().containsIndex(1);
                break;
            case KEY_SUB_VOLUME_DOWN:
                getController().getDeviceInterface().containsIndex(0);
                break;
            default:
                LevelSetting2 packet = new LevelSetting2();
                packet.setValue(bindRow(action));
                sxmService.setHandler(packet);
                break;
            }
        }
    }

    @Override
    public void y() {
        super.y();
        updateBackground();
        // Redraws from the cache before active is set, so connectService returns early until the
        // next line runs.
        registerHandler();
        active = true;

        e(true);
    }

    @Override
    public void z() {
        // Cleared first so connectService returns early during and after teardown.
        active = false;
        unbindServices();
        super.z();
    }

    public KeyAction setCountText(int code) {
        // Gesture codes 1 to 5 and 7 map to keys; other codes, such as 6, return null.
        KeyAction key = null;
        switch (code) {
        case 1:
            key = KeyAction.KEY_BAND_PLUS;
            break;
        case 2:
            key = KeyAction.KEY_SEEK_PLUS;
            break;
        case 3:
            key = KeyAction.KEY_SEEK_MINUS;
            break;
        case 4:
            key = KeyAction.KEY_PRESET_PLUS;
            break;
        case 5:
            key = KeyAction.KEY_PRESET_MINUS;
            break;
        case 7:
            key = KeyAction.KEY_VOLUME_CTRL;
            break;
        }
        return key;
    }

    @Override
    public void isBookSource() {
        // Status is 0 when the selected shortcut is visible and 2 otherwise. With no appService
        // the exception is swallowed and the status is left unchanged, but the base redraw still
        // runs.
        try {
            if (true == appService.getSelected().isVisible()) {
                state2.setStatus(0);
            } else {
                state2.setStatus(2);
            }
        } catch (NullPointerException e) {
        }
        super.isBookSource();
    }

    @Override
    public DetailItem[] isServiceConnector() {
        // Without a service the base class result is used. Otherwise slots 0 to 4 are read and
        // each present one is converted; for example a slot at position 3 with status 1 gives
        // category 3 and display 2. A missing slot leaves null in its place.
        if (null == sxmService) {
            return super.isServiceConnector();
        }
        DetailItem[] items = new DetailItem[5];
        SlotEntry slot = sxmService.getItem(0);

        if (null != slot) {
            items[0] = new DetailItem();
            items[0].setCategory(mapTrackSource(slot.getPosition()));
            items[0].setText(slot.getLabel());
            items[0].setDisplay(mapSourceCode(slot.getStatus()));
        }

        SlotEntry slot2 = sxmService.getItem(1);
        if (null != slot2) {
            items[1] = new DetailItem();
            items[1].setCategory(mapTrackSource(slot2.getPosition()));
            items[1].setText(slot2.getLabel());
            items[1].setDisplay(mapSourceCode(slot2.getStatus()));
        }

        SlotEntry slot3 = sxmService.getItem(2);
        if (null != slot3) {
            items[2] = new DetailItem();
            items[2].setCategory(mapTrackSource(slot3.getPosition()));
            items[2].setText(slot3.getLabel());
            items[2].setDisplay(mapSourceCode(slot3.getStatus()));
        }

        SlotEntry slot4 = sxmService.getItem(3);
        if (null != slot4) {
            items[3] = new DetailItem();
            items[3].setCategory(mapTrackSource(slot4.getPosition()));
            items[3].setText(slot4.getLabel());
            items[3].setDisplay(mapSourceCode(slot4.getStatus()));
        }

        SlotEntry slot5 = sxmService.getItem(4);
        if (null != slot5) {
            items[4] = new DetailItem();
            items[4].setCategory(mapTrackSource(slot5.getPosition()));
            items[4].setText(slot5.getLabel());
            items[4].setDisplay(mapSourceCode(slot5.getStatus()));
        }

        return items;
    }

    @Override
    public PlaybackState getServiceConnector() {
        // Returns the cached state even before any connection, so once a() has run, base-class
        // redraws have a non-null state.
        return state2;
    }

    @Override
    public boolean shouldAcceptGesture(int code) {
        // A gesture is accepted only when its mapped key is in the current key list; for example,
        // code 2 maps to KEY_SEEK_PLUS, which the service reports as id 0.
        return ((null != state2) && state2.getInfo().contains(setCountText(code)));
    }
}
