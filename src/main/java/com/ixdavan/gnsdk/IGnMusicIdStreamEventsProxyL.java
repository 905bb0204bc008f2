/*
 * Wraps a native music-stream event listener, keeping its address in swigCPtr and forwarding each
 * Java callback (album result, completion error, identifying status, processing status) to a
 * matching gnsdk_javaJNI call. The superclass constructor receives the upcast address while this
 * class keeps the original one, so each level tracks its own pointer. The two levels share the
 * superclass's swigCMemOwn flag. delete() releases this level first and then calls super.delete().
 */
package com.ixdavan.gnsdk;

class IGnMusicIdStreamEventsProxyL extends IGnStatusEventsProxyL {
  private transient long swigCPtr;

  public IGnMusicIdStreamEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnMusicIdStreamEventsProxyL(), true);
    // Runs only after this(...) has stored the pointer and ownership flag, because it passes both
    // to the native side to link this Java object to the native one.
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected IGnMusicIdStreamEventsProxyL(long cPtr, boolean cMemoryOwn) {
    super(gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnMusicIdStreamEventsProxyL obj) {
    // A null wrapper maps to address 0, which the native calls receive as no object.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable canceller) {
    // Only IGnCancellableProxy instances have a native address, so a null canceller or any other
    // implementation yields 0.
    return canceller instanceof IGnCancellableProxy ? IGnCancellableProxy.getCPtr((IGnCancellableProxy) canceller) : 0;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the flag before freeing makes the native free happen at most once, even if
        // finalize later calls delete again.
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnMusicIdStreamEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs on every call; if this level already freed the object, swigCMemOwn is now false, so the
    // superclass only zeroes its own pointer and frees nothing.
    super.delete();
  }

  public void musicIdStreamAlbumResult(GnResponseAlbums result, IGnCancellable canceller) {
    // The canceller goes to native code twice, as an address and as a Java reference, and both are
    // 0 or null when it is not a proxy.
    IGnCancellableProxy swig_cb_canceller = canceller instanceof IGnCancellableProxy ? (IGnCancellableProxy)canceller : null;
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamAlbumResult(swigCPtr, this, GnResponseAlbums.getCPtr(result), result, getCancellerCPtrFromCancellable(canceller), swig_cb_canceller);
  }

  public void musicIdStreamIdentifyCompletedWithError(GnError error) {
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyCompletedWithError(swigCPtr, this, GnError.getCPtr(error), error);
  }

  public void musicIdStreamIdentifyingStatusEvent(GnMusicIdStreamIdentifyingStatus status, IGnCancellable canceller) {
    IGnCancellableProxy swig_cb_canceller = canceller instanceof IGnCancellableProxy ? (IGnCancellableProxy)canceller : null;
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyingStatusEvent(swigCPtr, this, status.swigValue(), getCancellerCPtrFromCancellable(canceller), swig_cb_canceller);
  }

  public void musicIdStreamProcessingStatusEvent(GnMusicIdStreamProcessingStatus status, IGnCancellable canceller) {
    IGnCancellableProxy swig_cb_canceller = canceller instanceof IGnCancellableProxy ? (IGnCancellableProxy)canceller : null;
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamProcessingStatusEvent(swigCPtr, this, status.swigValue(), getCancellerCPtrFromCancellable(canceller), swig_cb_canceller);
  }

  protected void swigDirectorDisconnect() {
    // Dropping ownership first makes delete() clear the pointers without freeing the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After this, delete() and finalize no longer free the native object.
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
