/*
 * Wraps a native collection of strings: count() gives the size and getData returns one entry by
 * index as a Java String. Both calls use the stored address through gnsdk_javaJNI. delete() frees
 * the native object only while swigCMemOwn is true, and finalize calls it too.
 */
package com.ixdavan.gnsdk;

public class collection_storage_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public collection_storage_provider() {
    this(gnsdk_javaJNI.new_collection_storage_provider(), true);
  }

  protected static long getCPtr(collection_storage_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_collection_storage_provider(swigCPtr);
      }
      // Zeroed whether or not this wrapper owned the object, so later count or getData calls pass
      // address 0.
      swigCPtr = 0;
    }
  }
  
  protected collection_storage_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public long count() {
    return gnsdk_javaJNI.collection_storage_provider_count(swigCPtr, this);
  }

  public String getData(long ordinal) {
    // The String comes straight from native code, so no Java wrapper or ownership is involved
    // here.
    return gnsdk_javaJNI.collection_storage_provider_getData(swigCPtr, this, ordinal);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
