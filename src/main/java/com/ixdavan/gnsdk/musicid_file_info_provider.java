/*
 * Wraps a native collection of file-info records that is read by index through count() and
 * getData. It has no public constructor, so instances come only from the protected (address,
 * ownership) constructor. delete(), also called by finalize, frees the native object while owned.
 */
package com.ixdavan.gnsdk;

public class musicid_file_info_provider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected static long getCPtr(musicid_file_info_provider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_musicid_file_info_provider(swigCPtr);
      }
      // Zeroed in both branches, so later calls pass address 0 rather than a freed address.
      swigCPtr = 0;
    }
  }

  protected musicid_file_info_provider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;

  }

  public long count() {
    return gnsdk_javaJNI.musicid_file_info_provider_count(swigCPtr, this);
  }

  public GnMusicIdFileInfo getData(long ordinal) {
    // Wraps the returned address in a new GnMusicIdFileInfo whose ownership flag is set to true.
    return new GnMusicIdFileInfo(gnsdk_javaJNI.musicid_file_info_provider_getData(swigCPtr, this, ordinal), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
