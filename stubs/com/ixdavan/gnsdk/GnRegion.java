package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: regions. */
public enum GnRegion {
    kRegionDefault, kRegionGlobal
}
