/*
 * Wraps a native collection of mood-grid providers that is read by index. count() reports the size
 * and getData wraps one entry, both through gnsdk_javaJNI with the stored address. delete(), also
 * run from finalize, frees the native object at most once.
 */
package com.ixdavan.gnsdk;

public class moodgrid_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public moodgrid_provider() {
    this(gnsdk_javaJNI.new_moodgrid_provider(), true);
  }

  protected static long getCPtr(moodgrid_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared first so a later finalize does not free the object again.
        gnsdk_javaJNI.delete_moodgrid_provider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected moodgrid_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.moodgrid_provider_count(swigCPtr, this);
  }

  public GnMoodgridProvider getData(long ordinal) {
    // Each call returns a new GnMoodgridProvider created with its ownership flag set to true.
    return new GnMoodgridProvider(gnsdk_javaJNI.moodgrid_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
