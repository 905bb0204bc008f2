package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: a registered user; needs a licensed manager. */
public class GnUser {
    public GnUser(GnUserStore store, String clientId, String clientTag, String appVersion) throws GnException {
        throw GnException.notLicensed();
    }
}
