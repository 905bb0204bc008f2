package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: a wrapper of a native object, held by its pointer. */
public class GnError {
    private transient long swigCPtr;

    protected static long getCPtr(GnError obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
