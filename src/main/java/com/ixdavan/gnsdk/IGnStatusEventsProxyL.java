/*
 * Wraps a native status-event listener, holding its address and an ownership flag. statusEvent
 * forwards progress percentage and byte counts to gnsdk_javaJNI, and delete(), also called from
 * finalize, frees the native object once. swigCMemOwn is protected so subclasses share this flag.
 */
package com.ixdavan.gnsdk;

class IGnStatusEventsProxyL {
  /**
   * When true, delete() frees the native object. A subclass's own delete clears it before chaining
   * here.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public IGnStatusEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnStatusEventsProxyL(), true);
    gnsdk_javaJNI.IGnStatusEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected IGnStatusEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnStatusEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable canceller) {
    return canceller instanceof IGnCancellableProxy ? IGnCancellableProxy.getCPtr((IGnCancellableProxy) canceller) : 0;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnStatusEventsProxyL(swigCPtr);
      }
      // Zeroed even when not owned, so later calls pass address 0 instead of a stale one.
      swigCPtr = 0;
    }
  }

  public void statusEvent(GnStatus status, long percent_complete, long bytes_total_sent, long bytes_total_recieved, IGnCancellable canceller) {
    IGnCancellableProxy swig_cb_canceller = canceller instanceof IGnCancellableProxy ? (IGnCancellableProxy)canceller : null;
    // The status enum is sent as its swigValue integer, so a null status throws
    // NullPointerException before reaching native code.
    gnsdk_javaJNI.IGnStatusEventsProxyL_statusEvent(swigCPtr, this, status.swigValue(), percent_complete, bytes_total_sent, bytes_total_recieved, getCancellerCPtrFromCancellable(canceller), swig_cb_canceller);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnStatusEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnStatusEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
