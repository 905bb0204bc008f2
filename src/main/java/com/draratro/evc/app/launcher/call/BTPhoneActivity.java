/*
 * Links a call screen to a phone service taken from the controller, mirrors that service's state
 * into setState, setDialogInfo and updatePresetInfo, and sends key presses back to it. onConnect
 * does the connection work only after y() has set active. That work registers the anonymous
 * StateEventHandler, creates a CallState and draws the current progress, the preset from items 2
 * and 3 and the call lines from items 0 and 1. The listener then keeps these up to date and caches
 * phoneState and dialEntry. y() redraws from the cached fields, z() clears active and removes the
 * listener, and A() drops the service and CallState.
 */
package com.draratro.evc.app.launcher.call;

import android.os.Bundle;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.ChannelReport;
import com.draratro.evc.app.launcher.ItemController;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.LevelSetting;
import com.draratro.evc.app.launcher.ModeSetting;
import com.draratro.evc.app.launcher.ProgressSetting;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.StatusPacket;
import com.draratro.evc.app.launcher.StateEventHandler;
import com.draratro.evc.app.launcher.util.Logger;

/**
 * Accepts phone events triggered from the phone service and updates the view.
 * Also handles user actions by the current ui and calls phone service methods.
 */
public class BTPhoneActivity extends CallFragment implements BaseLauncherFragment.ServiceConnector {

    private final String tag = BTPhoneActivity.class.getSimpleName();

    /**
     * Set true at the end of y() and false in z(); isServiceConnector does nothing while it is
     * false.
     */
    private boolean active = false;
    protected LauncherListener appService = null;
    private ItemController btPhoneService = null;

    /**
     * Last progress state seen, whether read at connect or delivered to the listener;
     * getServiceConnector replays it.
     */
    private ProgressSetting phoneState;
    /**
     * callEntry, firstLine and secondLine are assigned only in isServiceConnector, so a restore
     * redraws the call lines as they were read at the last connect.
     */
    private DialogInfo callEntry;
    private ChannelReport firstLine;
    private ChannelReport secondLine;
    /**
     * Last preset built from items 2 and 3. It is written at connect, on progress 2 and on list
     * updates, and is reapplied on restore when progress is 2.
     */
    PresetInfo dialEntry;

    /**
     * The same instance is passed to setState at connect and again on each restore, and its code
     * is changed in place afterwards.
     */
    CallState indicatorState = null;

    /**
     * Registered with the service in isServiceConnector and removed in registerHandler; each
     * callback maps one event type onto the matching view update.
     */
    private StateEventHandler phoneListener = new StateEventHandler() {

        // Yields the report's name only when its channel index is 1. Any other index gives an
        // empty string, so a report on channel 2 blanks its line.
        private String lineText(ChannelReport channelReport) {
            String lineText;
            switch(channelReport.getChannelIndex())
            {
                case 1:
                    lineText = channelReport.getName();
                    break;
                default:
                    lineText = "";
            }

            return lineText;
        }

        /* (non-Javadoc)
         * @see com.draratro.evc.app.launcher.StateEventHandler#process(com.draratro.evc.app.launcher.ModeSetting)
         */
          @Override
        public void process(ModeSetting event) {
            // Only mode value 0 acts: it shows a preset with empty name and number, tagged with
            // the service identifier. Every other value is ignored.
            switch (event.getValue()) {
                case 0:
                    PresetInfo entry = new PresetInfo();
                    entry.setName("");
                    entry.setNumber("");
                    entry.setPreset(btPhoneService.getIdentifier());
                    showPreset(entry);
                    break;
                default:

            }

        }

        /*
         * (non-Javadoc)
         * @see com.draratro.evc.app.launcher.StateEventHandler#process(com.draratro.evc.app.launcher.ChannelReport)
         */
        @Override
        public void process(ChannelReport channelReport) {

            // The service reference is null before a successful connect and after A().
            // Without this check, getItem would throw.
            if (null == btPhoneService) {
                return;
            }
            // Priorities 0 and 1 rebuild the dialog text from items 0 and 1, 2 and 3 rebuild the
            // preset from items 2 and 3, and 4 opens an empty dialog; other priorities are
            // ignored.
            switch (channelReport.getPriority()) {
                case 0:
                case 1: {
                    // call update
                    DialogInfo entry = new DialogInfo();
                    ChannelReport number;
                    // The incoming report fills its own slot, and the partner slot is read again
                    // from the service. For priority 0 the report gives the title and item 1 the
                    // message; for priority 1 item 0 gives the title and the report the message.
                    if (0 == channelReport.getPriority()) {
                        number = btPhoneService.getItem(1);
                        entry.setTitle(lineText(channelReport));
                        entry.setMessage(lineText(number));
                    }
                    else {
                        entry.setTitle(lineText(btPhoneService.getItem(0)));
                        entry.setMessage(lineText(channelReport));
                    }
                    // Text updates keep the dialog hidden; only priority 4 makes it visible, and
                    // then with an empty title and message.
                    entry.setVisible(false);
                    setDialogInfo(entry);
                    break;
                }
                case 2:
                case 3: {
                    // list update
                    PresetInfo entry = new PresetInfo();
                    ChannelReport report;
                    if (2 == channelReport.getPriority()) {
                        report =  btPhoneService.getItem(3);
                        entry.setName(lineText(channelReport));
                        entry.setNumber(lineText(report));
                    }
                    else {
                        entry.setName(lineText(btPhoneService.getItem(2)));
                        entry.setNumber(lineText(channelReport));
                    }
                    entry.setPreset(btPhoneService.getIdentifier());
                    // Cached so that getServiceConnector can reapply the latest preset when
                    // progress is 2.
                    dialEntry = entry;
                    updatePresetInfo(entry);
                    break;
                }
                case 4: {
                    DialogInfo entry = new DialogInfo();
                    entry.setMessage("");
                    entry.setTitle("");
                    entry.setVisible(true);
                    setDialogInfo(entry);
                    break;
                }
                default:
            }

        }

        /*
         * (non-Javadoc)
         * @see com.draratro.evc.app.launcher.StateEventHandler#process(com.draratro.evc.app.launcher.ProgressSetting)
         */
        @Override
        public void process(ProgressSetting msg) {

            // indicatorState exists only from connect until A(). Progress 0 to 3 map one to
            // one, and any other value maps to code 4.
            if(null != indicatorState) {
            // Stored before the switch, so the cached value is updated for every progress value,
            // including ones outside 0 to 3.
            phoneState = msg;
            switch (msg.getProgress()) {
                case 0:
                    indicatorState.setCode(0);
                    break;
                case 1:
                    indicatorState.setCode(1);
                    break;
                case 2:
                    indicatorState.setCode(2);
                    // Progress 2 rebuilds the cached preset from items 2 and 3 without calling
                    // updatePresetInfo here, unlike the connect path.
                    dialEntry = new PresetInfo();
                    dialEntry.setName(reportText(btPhoneService.getItem(2)));
                    dialEntry.setNumber(reportText(btPhoneService.getItem(3)));
                    dialEntry.setPreset(btPhoneService.getIdentifier());
                    break;
                case 3:
                    indicatorState.setCode(3);
                    break;
                default:
                    indicatorState.setCode(4);
                    break;
            }
            isBookSource();
            }
        }

        @Override
        public void process(Integer event) {
        }

    };

    /**
     * Same rule as the listener's lineText: the name for channel index 1, otherwise an empty
     * string.
     */
    private String reportText(ChannelReport channelReport) {
        String text;
        switch (channelReport.getChannelIndex()) {
            case 1:
                text = channelReport.getName();
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Restores the view from the last known phone state.
     */
    private void getServiceConnector() {

        // Reapplies the CallState first, then sets its code from the cached progress. A progress
        // outside 0 to 3 leaves the code unchanged and skips isBookSource.
        if (null != indicatorState) {
            setState(indicatorState);
        }
        if ((null != phoneState) && (null != indicatorState)) {
            switch (phoneState.getProgress()) {
                case 0:
                    indicatorState.setCode(0);
                    isBookSource();
                    break;
                case 1:
                    indicatorState.setCode(1);
                    isBookSource();
                    break;
                case 2:
                    indicatorState.setCode(2);
                    isBookSource();
                    // dialEntry is still null if no progress-2 connect, progress-2 event or list
                    // update has happened yet.
                    if (null != dialEntry) {
                        updatePresetInfo(dialEntry);
                    }

                    break;
                case 3:
                    indicatorState.setCode(3);
                    isBookSource();
                    break;
                default:
                    break;
            }

        }

        // Uses getName directly rather than reportText, so these lines show names whatever their
        // channel index.
        if ((null != callEntry) && (null != firstLine) && (null != secondLine)) {
            callEntry.setTitle(firstLine.getName());
            callEntry.setMessage(secondLine.getName());
            setDialogInfo(callEntry);
        }

    }
    private void isServiceConnector() {

        // y() sets active only after its own work, so an onConnect that arrives before y() returns
        // here and registers no listener.
        if (!active) {
            Logger.info(tag, "ResumeProcess() TandemBTPhoneActivity is InActive.");
            return;
        }

        appService = getController().getLauncherListener();
        if (appService == null) {
            Logger.error(tag, "ResumeProcess() mApplicationService is Null");
            return;
        }

        // connect to service
        btPhoneService = getController().getItemController();
        if (btPhoneService == null) {
            Logger.error(tag, "ResumeProcess() BTPhoneService is Null");
            return;
        }

        // Add listener to get notified when something changes
        btPhoneService.addListener(phoneListener);
        // A new CallState for each connection. Progress 0 to 3 map directly to codes. Other values
        // set no code here, unlike process(ProgressSetting), which uses 4.
        indicatorState  = new CallState();
        setState(indicatorState);
        // Reads the service's current progress so the screen is drawn at once instead of waiting
        // for the next event.
        phoneState = btPhoneService.getState();
        switch (phoneState.getProgress()) {
        case 0:
            indicatorState.setCode(0);
            isBookSource();
            break;
        case 1:
            indicatorState.setCode(1);
            isBookSource();
            break;
        case 2: {
            indicatorState.setCode(2);
            isBookSource();
            dialEntry = new PresetInfo();
            ChannelReport firstCall = btPhoneService.getItem(2);
            ChannelReport secondCall = btPhoneService.getItem(3);
            dialEntry.setName(reportText(firstCall));
            dialEntry.setNumber(reportText(secondCall));
            dialEntry.setPreset(btPhoneService.getIdentifier());
            updatePresetInfo(dialEntry);
            break;
        }
        case 3:
            indicatorState.setCode(3);
            isBookSource();
            break;
        default:
            break;

        }
        // A new DialogInfo is built from items 0 and 1 on each connect, and both reports are kept
        // for restore. Like the restore path, it uses getName without the channel-index rule.
        callEntry = new DialogInfo();
        firstLine  = btPhoneService.getItem(0);
        secondLine = btPhoneService.getItem(1);
        callEntry.setTitle(firstLine.getName());
        callEntry.setMessage(secondLine.getName());
        setDialogInfo(callEntry);

    }

    private void registerHandler() {
        Logger.debug("BTPhone", "PauseProcess");
        // Null when no connect has succeeded or after A(), in which case there is no listener to
        // remove.
        if ( null != btPhoneService ) {
            btPhoneService.removeListener(phoneListener);
        }
    }

    /**
     * Maps a key to the index sent to the phone service.
     */
    private int keyToIndex(BaseLauncherFragment.KeyAction key) {
        // Worked example: KEY_PRESET3 gives 4, the six presets give 2 to 7, KEY_DIALOG_CANCEL
        // gives 8 and KEY_DIALOG_OK gives 9. Any unlisted key gives 15.
        int index;
        switch (key) {
            case KEY_VOICEDIAL:
                index = 0;
                break;
            case KEY_REDIAL:
                index = 1;
                break;
            case KEY_PRESET1:
                index = 2;
                break;
            case KEY_PRESET2:
                index = 3;
                break;
            case KEY_PRESET3:
                index = 4;
                break;
            case KEY_PRESET4:
                index = 5;
                break;
            case KEY_PRESET5:
                index = 6;
                break;
            case KEY_PRESET6:
                index = 7;
                break;
            case KEY_DIALOG_OK:
                index = 9;
                break;
            case KEY_DIALOG_CANCEL:
                index = 8;
                break;
            default:
                index = 15;
        }
        return index;
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.evc.app.launcher.call.CallFragment#A()
     */
    @Override
    public void A() {
        // Clearing both fields after the superclass call makes the ChannelReport and
        // ProgressSetting handlers return early and sends keys to the superclass. The listener
        // itself is removed in z(), not here.
        super.A();
        btPhoneService =  null;
        indicatorState = null;
        Logger.debug(tag, "onDestroy()");
    }

    @Override
    public void onConnect() {
        isServiceConnector();
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.evc.app.launcher.call.CallFragment#a(android.os.Bundle)
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Logger.debug(tag, "onCreate()");
    }

    @Override
    public void onKeyAction(BaseLauncherFragment.KeyAction k) {
        LevelSetting pressedKey;
        // Without a connected service, every key goes to the superclass handler.
        if (null == btPhoneService) {
            super.onKeyAction(k);
            return;
        }
        pressedKey = new LevelSetting();
        // Volume keys go to the device interface with index 0 for down and 1 for up, and
        // KEY_VOLUME_CTRL calls showDialog. Every other key is sent to the service as a
        // LevelSetting whose level comes from keyToIndex, e.g. KEY_REDIAL sends level 1.
        switch (k) {
            case KEY_VOLUME_DOWN:
                getController().getDeviceInterface().hasIndex(0);
                break;
            case KEY_VOLUME_UP:
                getController().getDeviceInterface().hasIndex(1);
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
            default: {
                pressedKey.setLevel(keyToIndex(k));
                btPhoneService.setHandler(pressedKey);
                break;
            }
        }
    }

    @Override
    public void onDisconnect() {
        // Builds a source request from list item 9, using its position in the LauncherManager list and its
        // name, with type 10.
        LauncherManager sourceList = LauncherManager.getInstance(getAppContext());
        ShortcutInfo source = sourceList.getItemByType(9);
        StatusPacket request = new StatusPacket();
        request.setCode(sourceList.indexOfMainItem(source));
        request.setType(10);
        request.setFlag(true);
        request.setText(source.getLabel());
        // appService is the listener fetched in isServiceConnector; it is not fetched again here.
        appService.removeView(request);
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.evc.app.launcher.call.CallFragment#y()
     */
    @Override
    public void y() {
        // getServiceConnector runs before active becomes true, so isServiceConnector, which needs
        // active, does its work only on a later onConnect.
        super.y();
        e(true);
        getServiceConnector();
        active = true;
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.evc.app.launcher.call.CallFragment#z()
     */
    @Override
    public void z() {
        // Clears active before removing the listener. btPhoneService and indicatorState stay set,
        // so the next y() can redraw from them.
        super.z();
        e(false);
        active = false;
        registerHandler();
    }

}
