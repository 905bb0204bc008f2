/*
 * HostAppInfo whose every getter returns a literal, so all instances report the same name, model,
 * version, size limits and capability flags. No state is kept and nothing depends on call order.
 */
package com.draratro.evc.app.launcher.smartconnect.a.a;

import com.draratro.evc.app.launcher.smartconnect.a.HostAppInfo;

public class DeviceInfo implements HostAppInfo {

    @Override
    public String getName() {
        // getName and getTitle return the same text.
        return "App Remote";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public String getTitle() {
        return "App Remote";
    }

    @Override
    public String getManufacturer() {
        return "Acme";
    }

    @Override
    public String getModel() {
        return "5800";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * The 32 by 32 maximum matches the icon width and height that PackageConfig reports.
     */
    @Override
    public int getMaxWidth() {
        return 32;
    }

    @Override
    public int getMaxHeight() {
        return 32;
    }

    /**
     * Both flags are false: the host reports itself as neither secure nor able to vibrate.
     */
    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getSubType() {
        return "";
    }

    @Override
    public String getUid() {
        return "";
    }

    @Override
    public boolean isVibrator() {
        return false;
    }
}
