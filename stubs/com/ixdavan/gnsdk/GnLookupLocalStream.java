package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: local stream lookup switch; needs a licensed manager. */
public class GnLookupLocalStream {
    public static void enable() throws GnException {
        throw GnException.notLicensed();
    }
}
