package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: locale groups. */
public enum GnLocaleGroup {
    kLocaleGroupInvalid, kLocaleGroupMusic
}
