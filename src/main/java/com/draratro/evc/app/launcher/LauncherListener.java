/*
 * Declares the launcher-facing interface: device list access and selection (optionally at a page),
 * Bluetooth device connection, AppEventHandler registration, message display, a selected Shortcut,
 * a title, and start, stop, hide, refresh and close calls.
 */
package com.draratro.evc.app.launcher;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public interface LauncherListener {

    /**
     * Names a foreground and a background state for each of the launcher top, device list, top
     * menu, application setting and sound setting screens, plus an unknown state.
     * setStatusListener() takes one of these values, not a listener object.
     */
    enum AppControlStatus {
        APP_CONTROL_LAUNCHER_STATUS_UNKNOWN,
        APP_CONTROL_LAUNCHER_TOP_FOREGROUND,
        APP_CONTROL_LAUNCHER_TOP_BACKGROUND,
        APP_CONTROL_DEVICE_LIST_FOREGROUND,
        APP_CONTROL_DEVICE_LIST_BACKGROUND,
        APP_CONTROL_TOP_MENU_FOREGROUND,
        APP_CONTROL_TOP_MENU_BACKGROUND,
        APP_CONTROL_APPLICATION_SETTING_FOREGROUND,
        APP_CONTROL_APPLICATION_SETTING_BACKGROUND,
        APP_CONTROL_SOUND_SETTING_FOREGROUND,
        APP_CONTROL_SOUND_SETTING_BACKGROUND
    }

    public void removeView(StatusPacket app);
    public void setPage(ValueSetCommand page);
    public void selectDevice(ShortcutInfo device);
    public void selectDeviceAt(ShortcutInfo device, int page);
    public void setHandler(AppEventHandler handler);
    public void setStatusListener(AppControlStatus statusListener);
    public void removeHandler(AppEventHandler handler);
    public ArrayList<ShortcutInfo> getDeviceList();
    public void refresh();
    public void connectDevice(BluetoothDevice device);
    public void showMessage(int messageType, String message);
    public void close();
    public void setStatus(int pagerVisibility);
    public Shortcut getSelected();
    public void start();
    public void stop();
    public void hide();
    public String getTitle();
}
