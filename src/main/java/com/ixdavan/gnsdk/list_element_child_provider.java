/*
 * Wraps a native collection of child list elements that is read by index through count() and
 * getData. Every call passes the stored address to gnsdk_javaJNI. delete() frees the native object
 * once while this wrapper owns it, and finalize calls it as well.
 */
package com.ixdavan.gnsdk;

public class list_element_child_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public list_element_child_provider() {
    this(gnsdk_javaJNI.new_list_element_child_provider(), true);
  }

  protected static long getCPtr(list_element_child_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free so that repeated delete() calls never free
        // twice.
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_list_element_child_provider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected list_element_child_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.list_element_child_provider_count(swigCPtr, this);
  }

  public GnListElement getData(long ordinal) {
    // Each call builds a new GnListElement wrapper with its ownership flag set to true.
    return new GnListElement(gnsdk_javaJNI.list_element_child_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
