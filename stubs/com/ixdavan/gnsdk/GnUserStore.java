package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the store of users; needs a licensed manager. */
public class GnUserStore {
    public GnUserStore(android.content.Context context) throws GnException {
        throw GnException.notLicensed();
    }
}
