/*
 * Keeps USB playback status in one SettingsState and passes each change on to registered
 * StatusEventHandlers. Incoming packets enter through dispatchCommand, which casts them by command
 * code, updates the state and sends every listener the derived view: settings, values, position or
 * a stop signal. The getters read the same state on demand, and getCommand builds a DeviceCommand
 * from it. Outgoing code commands from setValueHolder go to onUnhandledCommand, an empty hook
 * here.
 */
package com.draratro.evc.app.launcher;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;

public class UsbController implements StateController2 {
    /**
     * Every notification goes to each entry. Duplicates are not filtered, so a handler added twice
     * receives each event twice.
     */
    ArrayList<StatusEventHandler> listeners = new ArrayList<StatusEventHandler>();
    /**
     * Shared by the updates in dispatchCommand and by the getters; reset clears it through
     * SettingsState.reset.
     */
    SettingsState state = new SettingsState();

    private void notifyUsbStatus(ColorSettings settings) {
        for (StatusEventHandler handler : listeners) {
            handler.send(settings);
        }
    }

    private void notifyUsbPlaytime(ArrayHolder holder) {
        for (StatusEventHandler handler : listeners) {
            handler.send(holder);
        }
    }

    private void notifyUsbDeviceName(DeviceCommand cmd) {
        for (StatusEventHandler handler : listeners) {
            handler.send(cmd);
        }
    }

    private void notifyUsbKeyInfo(IndexPair pair) {
        for (StatusEventHandler handler : listeners) {
            handler.send(pair);
        }
    }

    private void notifyTrackChange() {
        for (StatusEventHandler handler : listeners) {
            handler.sendStop();
        }
    }

    @Override
    public DeviceCommand getCommand(int index) {
        int action = 0;
        switch (index) {
            case 0:
                action = 0;
                break;
            case 1:
                action = 1;
                break;
            case 2:
                action = 2;
                break;
            case 3:
                action = 3;
                break;
            case 4:
                action = 4;
                break;
            case 5:
                action = 5;
                break;
            default:
                return null;
        }
        return state.buildCommand(action);
    }

    public void reset() {
        state.reset();
    }

    @Override
    public void addListener(StatusEventHandler handler) {
        listeners.add(handler);
    }

    @Override
    public void setValueHolder(IntValue value) {
        CodeCommand cmd = new CodeCommand();
        switch (value.getValue()) {
            case 0:
                cmd.setCode(1);
                break;
            case 1:
                cmd.setCode(2);
                break;
            case 2:
                cmd.setCode(3);
                break;
            case 3:
                cmd.setCode(4);
                break;
            case 4:
                cmd.setCode(5);
                break;
            default:
                cmd.setCode(127);
                break;
        }
        onUnhandledCommand(cmd);
    }

    /**
     * Each known code expects a specific packet subclass. A packet of the wrong type fails the
     * cast before any state change and is only logged.
     */
    public void dispatchCommand(CommandPacket cp) {
        SettingsPacket sp;
        TextPacket nameText;
        BcdPacket bcd;
        ValueArrayResponse avp;
        switch (cp.getCommand()) {
            case 31:
                try {
                    sp = (SettingsPacket) cp;
                    state.applyConfig(sp);
                    notifyUsbStatus(state.toSettings());
                } catch (ClassCastException cce) {
                    Logger
                            .debug("TS_USB_DEB", "CB_COMMAND_USB_STATUS Cast Error ");
                }
                break;
            case 32:
                try {
                    nameText = (TextPacket) cp;
                    state.applyChannel(nameText);
                    // The name packet's own type code selects the command to rebuild, and only a
                    // non-null result is sent to listeners.
                    DeviceCommand cmd = state.buildCommand(nameText.getTypeCode());
                    if (cmd!=null) {
                        notifyUsbDeviceName(cmd);
                    }
                } catch (ClassCastException cce) {
                    Logger
                            .debug("TS_USB_DEB", "CB_COMMAND_USB_NAME Cast Error ");
                }
                break;
            case 36:
                try {
                    avp = (ValueArrayResponse) cp;
                    state.setValues(avp);
                    notifyUsbPlaytime(state.toValues());
                } catch (ClassCastException cce) {
                    Logger
                            .debug("TS_USB_DEB", "CB_COMMAND_USB_KEY_INFO Cast Error ");
                }
                break;
            case 34:
                try {
                    bcd = (BcdPacket) cp;
                    state.setPosition(bcd);
                    notifyUsbKeyInfo(state.toPosition());
                } catch (ClassCastException cce) {
                    Logger
                            .debug("TS_USB_DEB", "CB_COMMAND_USB_PLAYTIME Cast Error ");
                }
                break;
            case 35:
                try {
                    // Code 35 carries no payload: the position is cleared and listeners receive
                    // sendStop.
                    state.clearPosition();
                    notifyTrackChange();
                } catch (ClassCastException cce) {
                    Logger
                            .debug("TS_USB_DEB", "CB_COMMAND_USB_TRACK_CHANGE Cast Error ");
                }
                break;
            default:
                // Unrecognised codes only produce a log entry and change no state.
                Logger.debug("TS_USB_DEB", "Unknown Command");
        }

    }

    public void onStop() {

    }

    @Override
    public void removeListener(StatusEventHandler handler) {
        listeners.remove(handler);
    }

    /**
     * Empty hook for the commands built by setValueHolder; subclasses override it to act on them.
     */
    protected void onUnhandledCommand(CommandPacket cp) {

    }

    @Override
    public ColorSettings getSettings() {
        return state.toSettings();
    }

    @Override
    public IndexPair getPosition() {
        return state.toPosition();
    }

    @Override
    public ArrayHolder getValues() {
        return state.toValues();
    }
}
