/*
 * Wraps a native subscription-event listener, holding its address and an ownership flag.
 * recievedEvents passes event data to native code through gnsdk_javaJNI, and delete(), which
 * finalize also calls, frees the native object only while this wrapper owns it.
 */
package com.ixdavan.gnsdk;

class IGnSubscriptionEventsProxyL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public IGnSubscriptionEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnSubscriptionEventsProxyL(), true);
    // Uses the pointer and ownership that this(...) has just stored, so it must come after that
    // call.
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected IGnSubscriptionEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnSubscriptionEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable canceller) {
    return canceller instanceof IGnCancellableProxy ? IGnCancellableProxy.getCPtr((IGnCancellableProxy) canceller) : 0;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the free so a repeated delete() never frees twice.
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnSubscriptionEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void recievedEvents(GnEventData event) {
    // The event goes over both as its native address and as the Java object, and a null event
    // gives address 0.
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_recievedEvents(swigCPtr, this, GnEventData.getCPtr(event), event);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
