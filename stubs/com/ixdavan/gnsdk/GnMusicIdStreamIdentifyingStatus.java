package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: identification status of a stream. */
public enum GnMusicIdStreamIdentifyingStatus {
    kStatusIdentifyingInvalid, kStatusIdentifyingStarted, kStatusIdentifyingEnded;

    public int swigValue() {
        return ordinal();
    }
}
