package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: an iterator over albums. */
public class GnAlbumIterator {
    /**
     * Always false in this stub, so no album is ever given; the SDK's iterator walks the albums of
     * the response.
     */
    public boolean hasNext() {
        return false;
    }

    public GnAlbum next() {
        throw new java.util.NoSuchElementException();
    }
}
