package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the download of an asset; needs a licensed manager. */
public class GnAssetFetch {
    public GnAssetFetch(GnUser user, String url, IGnStatusEvents events) throws GnException {
        throw GnException.notLicensed();
    }

    public byte[] data() {
        return new byte[0];
    }
}
