package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the albums a lookup found. */
public class GnResponseAlbums {
    public long resultCount() {
        // Always 0 in this stub; the SDK gives the number of albums the lookup found.
        return 0;
    }

    public GnAlbumIterable albums() {
        return new GnAlbumIterable();
    }

    static long getCPtr(GnResponseAlbums response) {
        return 0;
    }
}
