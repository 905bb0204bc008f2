package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the albums of a response. */
public class GnAlbumIterable {
    public GnAlbumIterator getIterator() {
        return new GnAlbumIterator();
    }
}
