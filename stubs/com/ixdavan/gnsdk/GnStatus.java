package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: status of a running request, passed to IGnStatusEvents. */
public enum GnStatus {
    gnStatusUnknown, gnStatusBegin, gnStatusProgress, gnStatusComplete;

    public int swigValue() {
        return ordinal();
    }
}
