package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: optional lookup data. */
public enum GnLookupData {
    kLookupDataInvalid, kLookupDataContent
}
