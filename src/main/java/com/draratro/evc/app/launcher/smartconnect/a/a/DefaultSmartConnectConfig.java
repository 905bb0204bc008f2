/*
 * Fixed SmartConnectConfig that builds one PackageConfig and one DeviceInfo in its constructor;
 * each getter always returns that same instance.
 */
package com.draratro.evc.app.launcher.smartconnect.a.a;

import com.draratro.evc.app.launcher.smartconnect.a.HostAppInfo;
import com.draratro.evc.app.launcher.smartconnect.a.PackageApiInfo;
import com.draratro.evc.app.launcher.smartconnect.a.SmartConnectConfig;

public class DefaultSmartConnectConfig implements SmartConnectConfig {

    private PackageApiInfo config;
    private HostAppInfo appInfo;

    /**
     * specificKey becomes the extension-specific ID that PackageConfig reports; it is not checked
     * here.
     */
    public DefaultSmartConnectConfig(String specificKey){
        config = new PackageConfig(specificKey);
        appInfo = new DeviceInfo();
    }
    @Override
    public PackageApiInfo getConfig() {
        return config;
    }

    @Override
    public HostAppInfo getAppInfo() {
        return appInfo;
    }
}
