/*
 * Wraps a native collection of list elements that is read by index: count() gives the size and
 * getData wraps one element. Both go through gnsdk_javaJNI with the stored address. delete(), also
 * called from finalize, frees the native object at most once.
 */
package com.ixdavan.gnsdk;

public class list_element_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public list_element_provider() {
    this(gnsdk_javaJNI.new_list_element_provider(), true);
  }

  protected static long getCPtr(list_element_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_list_element_provider(swigCPtr);
      }
      // Zeroed even when not owned, so a deleted wrapper passes address 0 on later calls.
      swigCPtr = 0;
    }
  }

  protected list_element_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.list_element_provider_count(swigCPtr, this);
  }

  public GnListElement getData(long ordinal) {
    // Returns a new GnListElement on each call, created with its ownership flag set to true.
    return new GnListElement(gnsdk_javaJNI.list_element_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
