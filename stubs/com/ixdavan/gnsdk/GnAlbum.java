package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: an album found by a lookup. */
public class GnAlbum {
    public GnContent coverArt() {
        return new GnContent();
    }

    public long matchScore() {
        return 0;
    }
}
