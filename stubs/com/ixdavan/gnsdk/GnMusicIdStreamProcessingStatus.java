package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: processing status of a stream. */
public enum GnMusicIdStreamProcessingStatus {
    kStatusProcessingInvalid, kStatusProcessingAudioStarted, kStatusProcessingAudioEnded;

    public int swigValue() {
        return ordinal();
    }
}
