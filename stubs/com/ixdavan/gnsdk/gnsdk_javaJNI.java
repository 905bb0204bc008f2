package com.ixdavan.gnsdk;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's native bridge (com.ixdavan.gnsdk.gnsdk_javaJNI), a native library that
 * cannot be had. It hands out object handles; with no native SDK behind it the providers are
 * empty and the directors' base callbacks do nothing.
 */
class gnsdk_javaJNI {
  private static final AtomicLong handles = new AtomicLong();

  /**
   * Handles count up from 1 and are never freed or reused; the native library hands out pointers
   * to objects it allocates.
   */
  private static long newHandle() {
    return handles.incrementAndGet();
  }

  static long new_IGnStatusEventsProxyL() {
    return newHandle();
  }

  /**
   * Does nothing in this stub; the native call frees the object behind the handle.
   */
  static void delete_IGnStatusEventsProxyL(long cPtr) {
  }

  static void IGnStatusEventsProxyL_director_connect(IGnStatusEventsProxyL self, long cPtr, boolean memOwn, boolean weakGlobal) {
  }

  static void IGnStatusEventsProxyL_change_ownership(IGnStatusEventsProxyL self, long cPtr, boolean takeOrRelease) {
  }

  static void IGnStatusEventsProxyL_statusEvent(long cPtr, IGnStatusEventsProxyL self, int status, long percent_complete, long bytes_total_sent, long bytes_total_recieved, long canceller, IGnCancellableProxy canceller_) {
  }

  static long new_IGnMusicIdStreamEventsProxyL() {
    return newHandle();
  }

  static void delete_IGnMusicIdStreamEventsProxyL(long cPtr) {
  }

  static void IGnMusicIdStreamEventsProxyL_director_connect(IGnMusicIdStreamEventsProxyL self, long cPtr, boolean memOwn, boolean weakGlobal) {
  }

  static void IGnMusicIdStreamEventsProxyL_change_ownership(IGnMusicIdStreamEventsProxyL self, long cPtr, boolean takeOrRelease) {
  }

  static void IGnMusicIdStreamEventsProxyL_musicIdStreamAlbumResult(long cPtr, IGnMusicIdStreamEventsProxyL self, long result, GnResponseAlbums result_, long canceller, IGnCancellableProxy canceller_) {
  }

  static void IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyCompletedWithError(long cPtr, IGnMusicIdStreamEventsProxyL self, long error, GnError error_) {
  }

  static void IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyingStatusEvent(long cPtr, IGnMusicIdStreamEventsProxyL self, int status, long canceller, IGnCancellableProxy canceller_) {
  }

  static void IGnMusicIdStreamEventsProxyL_musicIdStreamProcessingStatusEvent(long cPtr, IGnMusicIdStreamEventsProxyL self, int status, long canceller, IGnCancellableProxy canceller_) {
  }

  static long new_IGnSubscriptionEventsProxyL() {
    return newHandle();
  }

  static void delete_IGnSubscriptionEventsProxyL(long cPtr) {
  }

  static void IGnSubscriptionEventsProxyL_director_connect(IGnSubscriptionEventsProxyL self, long cPtr, boolean memOwn, boolean weakGlobal) {
  }

  static void IGnSubscriptionEventsProxyL_change_ownership(IGnSubscriptionEventsProxyL self, long cPtr, boolean takeOrRelease) {
  }

  static void IGnSubscriptionEventsProxyL_recievedEvents(long cPtr, IGnSubscriptionEventsProxyL self, long event, GnEventData event_) {
  }

  static long new_IGnSystemEventsProxyL() {
    return newHandle();
  }

  static void delete_IGnSystemEventsProxyL(long cPtr) {
  }

  static void IGnSystemEventsProxyL_director_connect(IGnSystemEventsProxyL self, long cPtr, boolean memOwn, boolean weakGlobal) {
  }

  static void IGnSystemEventsProxyL_change_ownership(IGnSystemEventsProxyL self, long cPtr, boolean takeOrRelease) {
  }

  static void IGnSystemEventsProxyL_listUpdateNeeded(long cPtr, IGnSystemEventsProxyL self, long list, GnList list_) {
  }

  static void IGnSystemEventsProxyL_localeUpdateNeeded(long cPtr, IGnSystemEventsProxyL self, long locale, GnLocale locale_) {
  }

  static void IGnSystemEventsProxyL_systemMemoryWarning(long cPtr, IGnSystemEventsProxyL self, long current_allocated, long max_allocated) {
  }

  static long IGnMusicIdStreamEventsProxyL_SWIGUpcast(long cPtr) {
    return cPtr;
  }

  static long new_collection_join_provider() {
    return newHandle();
  }

  static void delete_collection_join_provider(long cPtr) {
  }

  static long collection_join_provider_count(long cPtr, collection_join_provider self) {
    // Always 0 in this stub; the native provider gives its real number of items.
    return 0;
  }

  static long collection_join_provider_getData(long cPtr, collection_join_provider self, long ordinal) {
    // Throws for every ordinal, since the count is always 0; the native provider returns the item
    // at that ordinal.
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static long new_collection_storage_provider() {
    return newHandle();
  }

  static void delete_collection_storage_provider(long cPtr) {
  }

  static long collection_storage_provider_count(long cPtr, collection_storage_provider self) {
    return 0;
  }

  static String collection_storage_provider_getData(long cPtr, collection_storage_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static long new_list_element_child_provider() {
    return newHandle();
  }

  static void delete_list_element_child_provider(long cPtr) {
  }

  static long list_element_child_provider_count(long cPtr, list_element_child_provider self) {
    return 0;
  }

  static long list_element_child_provider_getData(long cPtr, list_element_child_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static long new_list_element_provider() {
    return newHandle();
  }

  static void delete_list_element_provider(long cPtr) {
  }

  static long list_element_provider_count(long cPtr, list_element_provider self) {
    return 0;
  }

  static long list_element_provider_getData(long cPtr, list_element_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static long new_locale_info_provider() {
    return newHandle();
  }

  static void delete_locale_info_provider(long cPtr) {
  }

  static long locale_info_provider_count(long cPtr, locale_info_provider self) {
    return 0;
  }

  static long locale_info_provider_getData(long cPtr, locale_info_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static long new_moodgrid_provider() {
    return newHandle();
  }

  static void delete_moodgrid_provider(long cPtr) {
  }

  static long moodgrid_provider_count(long cPtr, moodgrid_provider self) {
    return 0;
  }

  static long moodgrid_provider_getData(long cPtr, moodgrid_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static void delete_musicid_file_info_provider(long cPtr) {
  }

  static long musicid_file_info_provider_count(long cPtr, musicid_file_info_provider self) {
    return 0;
  }

  static long musicid_file_info_provider_getData(long cPtr, musicid_file_info_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }

  static long new_result_provider() {
    return newHandle();
  }

  static void delete_result_provider(long cPtr) {
  }

  static long result_provider_count(long cPtr, result_provider self) {
    return 0;
  }

  static long result_provider_getData(long cPtr, result_provider self, long ordinal) {
    throw new IndexOutOfBoundsException("ordinal " + ordinal + " of 0");
  }
}
