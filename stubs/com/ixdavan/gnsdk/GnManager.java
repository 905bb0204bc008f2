package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the SDK's entry point. The licence check refuses every licence, so no manager is ever made. */
public class GnManager {
    /**
     * Every licence is refused in this stub, so no manager can be made; the SDK accepts a valid
     * licence.
     */
    public GnManager(android.content.Context context, String license, GnLicenseInputMode mode) throws GnException {
        throw new GnException(0x90800002L, "Licence refused", "gnsdk_manager");
    }
}
