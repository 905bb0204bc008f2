package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: one size of a content item. */
public class GnAsset {
    public String url() {
        return null;
    }
}
