package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: a request that can be cancelled. */
public interface IGnCancellable {
    void setCancel(boolean cancel);
}
