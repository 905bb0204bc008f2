package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the options of a music identification. */
public class GnMusicIdOptions {
    public GnMusicIdOptions lookupData(GnLookupData data, boolean enable) {
        return this;
    }
}
