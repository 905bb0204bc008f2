/*
 * Declares a controller with a level, start, stop and pause, an active check, ShortcutInfo device
 * add and remove, a ThresholdHolder setting, and ChangeCallback and SignalEventHandler
 * registration.
 */
package com.draratro.evc.app.launcher;

public interface PlayerController {

    Shortcut getOwner();
    public int getLevel();
    void setLevel(int level);
    void addCallback(ChangeCallback callback);
    void removeCallback(ChangeCallback callback);
    boolean isActive();
    void start();
    void stop();
    void addDevice(ShortcutInfo info);
    void removeDevice(ShortcutInfo info);
    void pause();
    void setViewHandler(SignalEventHandler handler);
    void removeViewHandler(SignalEventHandler handler);
    void setThreshold(ThresholdHolder config);

    /**
     * This is an abstract class rather than an interface, so an implementation must extend it and
     * cannot also extend another class.
     */
    public abstract class ChangeCallback {
        public abstract void onReady();
        public abstract void onStateChanged(boolean state);
    }
}
