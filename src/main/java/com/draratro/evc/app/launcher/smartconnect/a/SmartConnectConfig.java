/*
 * Interface pairing a package API configuration with host application information.
 */
package com.draratro.evc.app.launcher.smartconnect.a;

public abstract interface SmartConnectConfig {
    public abstract PackageApiInfo getConfig();
    public abstract HostAppInfo getAppInfo();

}
