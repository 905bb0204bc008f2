package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: the native canceller handed to callbacks. */
public class IGnCancellableProxy implements IGnCancellable {
    private transient long swigCPtr;
    private boolean cancel;

    protected static long getCPtr(IGnCancellableProxy obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
