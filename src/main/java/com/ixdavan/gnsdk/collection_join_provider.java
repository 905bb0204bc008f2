/*
 * Wraps a native collection of playlist collections that is read by index: count() reports the
 * size and getData fetches one element. Both calls go through gnsdk_javaJNI with the stored
 * address. delete(), also run from finalize, frees the native object at most once.
 */
package com.ixdavan.gnsdk;

public class collection_join_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public collection_join_provider() {
    this(gnsdk_javaJNI.new_collection_join_provider(), true);
  }

  protected static long getCPtr(collection_join_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the free so a second delete() or finalize frees nothing.
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_collection_join_provider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected collection_join_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.collection_join_provider_count(swigCPtr, this);
  }

  public GnPlaylistCollection getData(long ordinal) {
    // Each call creates a fresh GnPlaylistCollection wrapper, with its ownership flag set to true,
    // around the returned address.
    return new GnPlaylistCollection(gnsdk_javaJNI.collection_join_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
