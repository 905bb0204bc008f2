/*
 * Declares access to a DeviceCommand by index, ColorSettings, an IndexPair position and an
 * ArrayHolder of values, the types SettingsState builds, plus an IntValue setter and
 * StatusEventHandler registration.
 */
package com.draratro.evc.app.launcher;

public interface StateController2 {
    DeviceCommand getCommand(int command);

    void addListener(StatusEventHandler callback);

    void removeListener(StatusEventHandler callback);

    ColorSettings getSettings();

    IndexPair getPosition();

    void setValueHolder(IntValue valueHolder);

    ArrayHolder getValues();
}
