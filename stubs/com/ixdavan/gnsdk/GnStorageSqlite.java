package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: local storage switch; needs a licensed manager. */
public class GnStorageSqlite {
    public static void enable() throws GnException {
        throw GnException.notLicensed();
    }
}
