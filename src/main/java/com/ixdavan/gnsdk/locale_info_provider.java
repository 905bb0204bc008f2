/*
 * Wraps a native collection of locale descriptions that is read by index. count() gives the size
 * and getData wraps one entry as GnLocaleInfo, each through gnsdk_javaJNI. delete(), which
 * finalize also calls, frees the native object only while owned.
 */
package com.ixdavan.gnsdk;

public class locale_info_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public locale_info_provider() {
    this(gnsdk_javaJNI.new_locale_info_provider(), true);
  }

  protected static long getCPtr(locale_info_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing ownership before the free ensures the native object is freed once.
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_locale_info_provider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected locale_info_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.locale_info_provider_count(swigCPtr, this);
  }

  public GnLocaleInfo getData(long ordinal) {
    // Repeated calls with the same index give separate wrappers, each created with its ownership
    // flag set to true.
    return new GnLocaleInfo(gnsdk_javaJNI.locale_info_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
