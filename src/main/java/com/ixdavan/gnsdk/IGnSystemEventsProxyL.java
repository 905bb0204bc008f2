/*
 * Wraps a native system-event listener, forwarding list-update, locale-update and memory-warning
 * callbacks to gnsdk_javaJNI with this object's address. Construction links the Java object to the
 * native side. delete(), which finalize also calls, frees the native object only when swigCMemOwn
 * is true.
 */
package com.ixdavan.gnsdk;

class IGnSystemEventsProxyL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public IGnSystemEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnSystemEventsProxyL(), true);
    // Reads swigCPtr and swigCMemOwn, so it depends on the delegating constructor having set them.
    gnsdk_javaJNI.IGnSystemEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected IGnSystemEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnSystemEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnSystemEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void listUpdateNeeded(GnList list) {
    // The list is passed both as its native address (0 for null) and as the Java reference.
    gnsdk_javaJNI.IGnSystemEventsProxyL_listUpdateNeeded(swigCPtr, this, GnList.getCPtr(list), list);
  }

  public void localeUpdateNeeded(GnLocale locale) {
    gnsdk_javaJNI.IGnSystemEventsProxyL_localeUpdateNeeded(swigCPtr, this, GnLocale.getCPtr(locale), locale);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  protected void swigReleaseOwnership() {
    // With ownership dropped, delete() only zeroes the pointer and leaves the native object alive.
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnSystemEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnSystemEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void systemMemoryWarning(long current_allocated, long max_allocated) {
    // Both allocation figures are passed through unchanged as long values.
    gnsdk_javaJNI.IGnSystemEventsProxyL_systemMemoryWarning(swigCPtr, this, current_allocated, max_allocated);
  }
}
