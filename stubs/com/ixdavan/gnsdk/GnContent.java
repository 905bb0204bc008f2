package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: content of an album such as its cover art. */
public class GnContent {
    public GnAsset asset(GnImageSize size) {
        return new GnAsset();
    }
}
