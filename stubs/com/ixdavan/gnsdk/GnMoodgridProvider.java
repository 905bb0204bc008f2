package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: a wrapper of a native object, held by its pointer. */
public class GnMoodgridProvider {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected GnMoodgridProvider(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
    }
}
