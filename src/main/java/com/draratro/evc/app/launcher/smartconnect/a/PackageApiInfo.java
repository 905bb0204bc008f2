/*
 * Declares only getters; every one but getPackageName and getExtensionSpecificId returns int. An
 * implementation decides all values, including the separate widget, control, sensor and preloading
 * control API versions and the device lock version.
 */
package com.draratro.evc.app.launcher.smartconnect.a;

/**
 * The host package's settings and the API versions it supports, for the LWM host application
 * table.
 */
public abstract interface PackageApiInfo {
    public abstract String getPackageName();
    public abstract String getExtensionSpecificId();
    public abstract int getApiVersion();
    public abstract int getPriority();
    public abstract int getDisplayMode();
    public abstract int getColorDepth();
    public abstract int getIconWidth();
    public abstract int getIconHeight();
    public abstract int getWidgetApiVersion();
    public abstract int getControlApiVersion();
    public abstract int getSensorApiVersion();
    public abstract int getPreloadingControlApiVersion();
    public abstract int getDeviceLockVersion();

}
