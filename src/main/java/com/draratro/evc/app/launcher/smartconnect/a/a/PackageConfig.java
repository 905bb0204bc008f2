/*
 * PackageApiInfo whose values are constants except the extension-specific ID given to the
 * constructor. It reports notification API version 2, 32 by 32 icons, and zero for priority,
 * display mode and colour depth. Instances differ only in the stored ID, which is returned
 * unchanged.
 */
package com.draratro.evc.app.launcher.smartconnect.a.a;

import com.draratro.evc.app.launcher.smartconnect.a.PackageApiInfo;

public class PackageConfig implements PackageApiInfo {
    private String extensionSpecificId;

    /**
     * The ID is stored as given, with no null or empty check; getExtensionSpecificId returns
     * exactly this value.
     */
    public PackageConfig(String extensionSpecificId){
        this.extensionSpecificId = extensionSpecificId;
    }
    @Override
    public String getPackageName() {
        return "com.draratro.evc.app.launcher";
    }

    @Override
    public String getExtensionSpecificId() {
        return extensionSpecificId;
    }

    @Override
    public int getApiVersion() {
        // The only non-zero API version here; it marks the notification API as the one in use.
        return 2;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getDisplayMode() {
        return 0;
    }

    @Override
    public int getColorDepth() {
        return 0;
    }

    /**
     * These icon sizes equal DeviceInfo's maximum width and height.
     */
    @Override
    public int getIconWidth() {
        return 32;
    }

    @Override
    public int getIconHeight() {
        return 32;
    }

    /**
     * The app uses the notification API only, so the other APIs report version 0.
     */
    @Override
    public int getWidgetApiVersion() {
        return 0;
    }

    @Override
    public int getControlApiVersion() {
        return 0;
    }

    @Override
    public int getSensorApiVersion() {
        return 0;
    }

    @Override
    public int getPreloadingControlApiVersion() {
        return 0;
    }

    @Override
    public int getDeviceLockVersion() {
        return 0;
    }
}
