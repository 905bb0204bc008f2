/*
 * Wraps a native collection of playlist identifiers that is read by index. count() gives the size
 * and getData wraps one entry, both via gnsdk_javaJNI. delete(), which finalize also calls, frees
 * the native object only when swigCMemOwn is true.
 */
package com.ixdavan.gnsdk;

public class result_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public result_provider() {
    this(gnsdk_javaJNI.new_result_provider(), true);
  }

  protected static long getCPtr(result_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared before the free, so a repeated delete() frees nothing.
        gnsdk_javaJNI.delete_result_provider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected result_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.result_provider_count(swigCPtr, this);
  }

  public GnPlaylistIdentifier getData(long ordinal) {
    // Each call creates a separate GnPlaylistIdentifier wrapper with its ownership flag set to
    // true.
    return new GnPlaylistIdentifier(gnsdk_javaJNI.result_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
