/*
 * Declares only getters; an implementation supplies every value, and nothing here fixes units or
 * ranges. getMaxWidth and getMaxHeight return int, the descriptive values return String, and
 * isSecure and isVibrator return boolean.
 */
package com.draratro.evc.app.launcher.smartconnect.a;

/**
 * Describes the host app as a device for the LWM device table.
 */
public abstract interface HostAppInfo {
    public abstract String getName();
    public abstract String getDescription();
    public abstract String getSummary();
    public abstract String getTitle();
    public abstract String getManufacturer();
    public abstract String getModel();
    public abstract String getVersion();
    public abstract int getMaxWidth();
    public abstract int getMaxHeight();
    public abstract boolean isSecure();
    public abstract String getType();
    public abstract String getSubType();
    public abstract String getUid();
    public abstract boolean isVibrator();

}
