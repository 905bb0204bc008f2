package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: how the licence is given. */
public enum GnLicenseInputMode {
    kLicenseInputModeInvalid, kLicenseInputModeString, kLicenseInputModeFilename
}
