/*
 * Static helpers that query Android content providers and turn each cursor row into an
 * ExtensionConfig, an ExtensionInfo or a SmartExtraEvent. The public methods build a selection
 * string with its arguments and query one of three URIs: a.b.a_4 for sources, a.c.a_4 for events,
 * and com.a.a.a.a.b.a.b.a_4 for extensions. They then hand each row to one of the private read
 * helpers and close the cursor before returning. The methods share no state and can be called in
 * any order. Rows that fail to read are skipped, so callers get partial lists instead of
 * exceptions.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.a.a.a.a.a.a;
import com.draratro.evc.app.launcher.AppRemoteApplication;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationQueries
{
  private static final String TAG = NotificationQueries.class.getName();

  /**
   * Reads the row the cursor is already on; the caller must position it. It looks up columns with
   * getColumnIndex, not getColumnIndexOrThrow, so a missing column does not raise
   * IllegalArgumentException here as it does in readSource and readExtension.
   */
  private static SmartExtraEvent readEvent(Cursor paramCursor)
  {
    SmartExtraEvent localNotificationEvent = new SmartExtraEvent();
    int sourceIdColumn = paramCursor.getColumnIndex("sourceId");
    localNotificationEvent.sourceId = paramCursor.getInt(sourceIdColumn);
    int messageColumn = paramCursor.getColumnIndex("message");
    localNotificationEvent.message = paramCursor.getString(messageColumn);
    int publishedTimeColumn = paramCursor.getColumnIndex("publishedTime");
    localNotificationEvent.publishedTime = paramCursor.getLong(publishedTimeColumn);
    int titleColumn = paramCursor.getColumnIndex("title");
    localNotificationEvent.title = paramCursor.getString(titleColumn);
    int personalColumn = paramCursor.getColumnIndex("personal");
    localNotificationEvent.personal = paramCursor.getInt(personalColumn);
    int geoDataColumn = paramCursor.getColumnIndex("geoData");
    localNotificationEvent.geoData = paramCursor.getString(geoDataColumn);
    int displayNameColumn = paramCursor.getColumnIndex("display_name");
    localNotificationEvent.displayName = paramCursor.getString(displayNameColumn);
    int contactsReferenceColumn = paramCursor.getColumnIndex("contacts_reference");
    localNotificationEvent.contactsReference = paramCursor.getString(contactsReferenceColumn);
    int profileImageUriColumn = paramCursor.getColumnIndex("profile_image_uri");
    localNotificationEvent.profileImageUri = paramCursor.getString(profileImageUriColumn);
    int friendKeyColumn = paramCursor.getColumnIndex("friend_key");
    localNotificationEvent.friendKey = paramCursor.getString(friendKeyColumn);
    int readStatusColumn = paramCursor.getColumnIndex("readStatus");
    // Only a stored value of exactly 1 counts as read, so 0, 2 and -1 all give false.
    localNotificationEvent.readStatus = paramCursor.getInt(readStatusColumn) == 1;
    return localNotificationEvent;
  }

  /**
   * Returns the source row matching the name and, when it is non-empty, the extension-specific ID.
   * It returns null unless exactly one row matches, and also when the query fails.
   */
  public static ExtensionConfig getSource(Context paramContext, String sourceName, String extensionSpecificId)
  {
      // This check runs before the try, so the IllegalArgumentException reaches the caller instead
      // of being logged.
      if (StringUtil.isNullOrEmpty(sourceName)) {
          throw new IllegalArgumentException("Source name is null or empty.");
      }
    ContentResolver localContentResolver = paramContext.getContentResolver();
    Cursor localCursor = null;
    try
    {
        // With sourceName "mail" and an empty ID the result is "name=?" with args ["mail"]. A
        // non-empty ID "7" gives "name=? AND extension_specific_id=?" with ["mail", "7"].
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("name=?");
        String[] args = null;
        if (!StringUtil.isNullOrEmpty(extensionSpecificId))
        {
            localStringBuffer.append(" AND extension_specific_id=?");
            args = toStringArray(sourceName, extensionSpecificId);
        } else {
            args = toStringArray(sourceName);
        }

      Uri localUri = a.b.a_4;
        localCursor = localContentResolver.query(localUri, null, localStringBuffer.toString(), args, null);

      ExtensionConfig localExtensionConfig = null;
      if (localCursor != null) {
          int count = localCursor.getCount();
          // Zero or several matching rows leave the result null, so an ambiguous match is treated
          // like no match.
          if (count == 1) {
              localCursor.moveToFirst();
              localExtensionConfig = readSource(localCursor);
          }
      }
      // The cursor is closed before returning; the finally block checks isClosed again, so it is
      // closed only once.
      if ((localCursor != null) && (!localCursor.isClosed())) {
          localCursor.close();
      }
      return localExtensionConfig;
    }
    catch (Exception localException1)
    {
        // Any failure in the query or in readSource ends up here, and the method then falls
        // through to return null.
        Logger.debug(TAG, "Failed to get notification source.", localException1);
      if (localCursor != null) {
          if (!localCursor.isClosed()) {
              localCursor.close();
          }
      }
    }finally
    {
      if (localCursor != null) {
          if (!localCursor.isClosed()) {
              localCursor.close();
          }
      }
    }
      return null;
  }

  /**
   * Lists the extensions whose notificationApiVersion falls between 1 and the host's API version.
   * The query is not wrapped in try, so an exception from it reaches the caller.
   */
  public static ArrayList<ExtensionInfo> getExtensions(Context context){
      ContentResolver localContentResolver = context.getContentResolver();
    Cursor localCursor = null;

    ArrayList localArrayList = new ArrayList();
      // The application context must be an AppRemoteApplication, or the cast throws
      // ClassCastException.
      int apiVersion = ((AppRemoteApplication)context.getApplicationContext()).getAppInfo().getConfig().getApiVersion();
      StringBuilder localStringBuilder = new StringBuilder();

      // Only extensions whose notification API version is supported by this host are listed.
      localStringBuilder.append("notificationApiVersion");

      // A host version of 0 supports no extension, so no query is made. Version 1 gives
      // "notificationApiVersion=1" and version 2 gives "notificationApiVersion BETWEEN 1 AND 2".
      if(apiVersion == 0)
          return localArrayList;
      if(apiVersion == 1)
          localStringBuilder.append("=1");
      else
          localStringBuilder.append(" BETWEEN ").append(1).append(" AND ").append(apiVersion);


      String selection = localStringBuilder.toString();

      Uri uri = com.a.a.a.a.b.a.b.a_4;
      // The selection holds only literal numbers, so no selection arguments are needed.
      localCursor = localContentResolver.query(uri, null, selection, null, null);

    if (localCursor != null) {
        int i = localCursor.getCount();
        if (i > 0) {
            boolean bool = localCursor.moveToFirst();
            if (bool) {
                do {
                    // Both catch branches drop the row and go on to moveToNext. A row with a
                    // missing column (IllegalArgumentException) and any other read error are
                    // treated alike.
                    try {
                        ExtensionInfo localExtensionConfig = readExtension(localCursor);
                        localArrayList.add(localExtensionConfig);
                    }catch(IllegalArgumentException e) {
                    }catch (Exception localException1){
                        continue;
                    }
                }
                while (localCursor.moveToNext());
            }
        }
    }
    if ((localCursor != null) && (!localCursor.isClosed())) {
        localCursor.close();
    }
    return localArrayList;
  }


  /**
   * Returns every source row matching the caller's raw selection. No selection arguments are
   * passed, so the selection has nothing to bind to ? placeholders.
   */
  public static ArrayList<ExtensionConfig> getSources(Context paramContext, String selection){
    ContentResolver localContentResolver = paramContext.getContentResolver();
    Cursor localCursor = null;
    ArrayList localArrayList = new ArrayList();
    Uri localUri = a.b.a_4;
    String[] arrayOfString = null;
    localCursor = localContentResolver.query(localUri, null, selection, arrayOfString, null);

      if (localCursor != null) {
      int i = localCursor.getCount();
      if (i > 0) {
        boolean bool = localCursor.moveToFirst();
        if (bool){
          ExtensionConfig localExtensionConfig = null;
          do
            try {
              localExtensionConfig = readSource(localCursor);
              if (localExtensionConfig != null) {
                  localArrayList.add(localExtensionConfig);
              }
              Logger.error(TAG, "Source ID = " + localExtensionConfig.rowId + " Source name = " + localExtensionConfig.title + " PackageName = " + localExtensionConfig.marketUrl + " extension_specific_id = " + localExtensionConfig.helpUrl);
            }catch (Exception localException) {
                localException.printStackTrace();
            }
          while (localCursor.moveToNext());
        }
      }
    }
    if ((localCursor != null) && (!localCursor.isClosed())) {
        localCursor.close();
    }
    return localArrayList;

  }


  /**
   * Returns events from the given sources that were published strictly after publishedAfter,
   * oldest first. On failure it logs and returns whatever rows were read before the error.
   */
  public static ArrayList<SmartExtraEvent> getEvents(Context context, ArrayList<SmartConnectService.SourceEntry> sources, long publishedAfter)
  {
      Cursor localCursor = null;
    ArrayList events = new ArrayList<SmartExtraEvent>();

        try {
          ContentResolver contentResolver = context.getContentResolver();

            // One "name=?" is written per source, joined by OR. For sources "A" and "B" with
            // publishedAfter 1000 the selection is "(name=? OR name=?) AND publishedTime>?" and
            // buildEventNameArgs gives ["A", "B", "1000"].
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("(");
            Iterator<SmartConnectService.SourceEntry> localIterator = sources.iterator();
            while (localIterator.hasNext())
            {
                selectionBuilder.append("name=?");
                localIterator.next();
                if (localIterator.hasNext())
                    selectionBuilder.append(" OR ");
            }
            selectionBuilder.append(")");
            selectionBuilder.append(" AND publishedTime>?");

            String selection = selectionBuilder.toString();
            String[] selectionArgs = buildEventNameArgs(sources, publishedAfter);
            Uri localUri = a.c.a_4;

            localCursor = contentResolver.query(localUri, null, selection, selectionArgs, "publishedTime ASC");

            if (localCursor != null) {
                int i = localCursor.getCount();

                if (i > 0) {
                    // A newly returned cursor sits before the first row, so calling moveToNext
                    // first visits every row without needing moveToFirst.
                    while (localCursor.moveToNext())
                        try {
                            SmartExtraEvent localNotificationEvent = readEvent(localCursor);
                            events.add(localNotificationEvent);
                        } catch (Exception localException1) {
                            // Rows that cannot be read are skipped.
                        }
                }
            }
        } catch (Exception localException2) {
            Logger.debug(TAG, "Failed to get event id.", localException2);
        }finally{
            if ((localCursor != null) && (!localCursor.isClosed())) {
                localCursor.close();
            }
        }
        return events;

  }

    /**
     * Builds the arguments in the same order as the placeholders in getEvents: one source name per
     * slot, then publishedAfter in the extra last slot.
     */
    private static String[] buildEventNameArgs(ArrayList<SmartConnectService.SourceEntry> sources, long publishedAfter){

        String[] arrayOfString = new String[1 + sources.size()];
        for (int i = 0;; i++)
        {
            if (i >= sources.size())
            {
                // The loop exits only here, after every name has been stored, so the time always
                // takes the final slot.
                arrayOfString[(-1 + arrayOfString.length)] = String.valueOf(publishedAfter);
                Logger.debug(TAG, String.valueOf(publishedAfter));
                return arrayOfString;
            }
            Logger.debug(TAG, String.valueOf(sources.get(i).sourceName));
            arrayOfString[i] = String.valueOf(sources.get(i).sourceName);
        }

    }

    /**
     * Converts each value with String.valueOf, so a null element becomes the text "null" instead
     * of failing.
     */
    private static String[] toStringArray(Object... values)
    {
        String[] arrayOfString = new String[values.length];
        for (int i = 0; ; i++)
        {
            if (i >= arrayOfString.length)
                return arrayOfString;
            arrayOfString[i] = String.valueOf(values[i]);
        }
    }

  // Returns the published time of the newest event of the source, or -1 if there is none.
  public static long getLatestPublishedTime(Context paramContext, String sourceName, String extensionSpecificId)
  {
    ContentResolver localContentResolver = paramContext.getContentResolver();
    Uri localUri = a.c.a_4;
    String[] arrayOfString2;
    String str;
    // Only null leaves out the ID filter. Unlike getSource, an empty string is still added as a
    // condition.
    if (extensionSpecificId == null)
    {
      str = "name=?";
      arrayOfString2 = new String[] { sourceName };
    }
    else
    {
      str = "name=? AND extension_specific_id=?";
      arrayOfString2 = new String[] { sourceName, extensionSpecificId };
    }

    String[] arrayOfString1 = new String[] { "name", "extension_specific_id", "publishedTime" };
    // Sorting by publishedTime DESC puts the newest event first, so only the first row needs to be
    // read.
    Cursor localCursor = localContentResolver.query(localUri, arrayOfString1, str, arrayOfString2, "publishedTime DESC");
    long l = -1;
    if ((localCursor != null) && (localCursor.getCount() > 0))
    {
      try
      {
        localCursor.getCount();
        localCursor.getColumnIndex("name");
        int publishedTimeColumn = localCursor.getColumnIndex("publishedTime");
        // When the column exists the loop stops at the first row. When it is missing (index -1)
        // the loop passes over every row and l stays -1.
        while (localCursor.moveToNext())
          if (publishedTimeColumn >= 0)
          {
              l = localCursor.getLong(publishedTimeColumn);
              break;
          }
        localCursor.close();
        return l;
      }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            // A failure to read the column gives -1, the same as having no events.
            localCursor.close();
            return -1;
        }
    }

    if ((localCursor != null) && (!localCursor.isClosed())) {
        localCursor.close();
    }
    return l;
  }

  /**
   * Each getColumnIndexOrThrow raises IllegalArgumentException if its column is missing. The field
   * names do not follow the column names: for example, "packageName" is stored in marketUrl and
   * "updateTime" in packageName.
   */
  private static ExtensionConfig readSource(Cursor cursor) {
      ExtensionConfig extension = new ExtensionConfig();
      extension.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      extension.title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
      extension.helpUrl = cursor.getString(cursor.getColumnIndexOrThrow("extension_specific_id"));
      extension.alternateTitle = cursor.getString(cursor.getColumnIndexOrThrow("iconUri1"));
      extension.description = cursor.getString(cursor.getColumnIndexOrThrow("iconUri2"));
      extension.iconUri = cursor.getString(cursor.getColumnIndexOrThrow("iconUriBlackWhite"));
      extension.label = cursor.getString(cursor.getColumnIndexOrThrow("action_1"));
      extension.category = cursor.getString(cursor.getColumnIndexOrThrow("action_2"));
      extension.section = cursor.getString(cursor.getColumnIndexOrThrow("action_3"));
      extension.packageName = cursor.getLong(cursor.getColumnIndexOrThrow("updateTime"));
      extension.status = cursor.getString(cursor.getColumnIndexOrThrow("textToSpeech"));
      extension.marketUrl = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
      // Only an enabled value of 0 clears hasActivity; any other number sets it.
      if (cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 0){
          extension.hasActivity = false;
      } else {
          extension.hasActivity = true;
      }
      return extension;
  }

    /**
     * Like readSource, this throws IllegalArgumentException on a missing column, which
     * getExtensions catches to skip the row.
     */
    private static ExtensionInfo readExtension(Cursor cursor) {
        ExtensionInfo extensionInfo = new ExtensionInfo();
        extensionInfo.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        extensionInfo.title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        extensionInfo.className = cursor.getString(cursor.getColumnIndexOrThrow("configurationActivity"));
        extensionInfo.alternateTitle = cursor.getString(cursor.getColumnIndexOrThrow("configurationText"));
        extensionInfo.iconLargeUri = cursor.getString(cursor.getColumnIndexOrThrow("iconLargeUri"));
        extensionInfo.iconUri = cursor.getString(cursor.getColumnIndexOrThrow("extensionIconUri"));
        extensionInfo.extensionIconUriBlackWhite = cursor.getString(cursor.getColumnIndexOrThrow("extensionIconUriBlackWhite"));
        extensionInfo.extensionKey = cursor.getString(cursor.getColumnIndexOrThrow("extension_key"));
        extensionInfo.notificationApiVersion = cursor.getInt(cursor.getColumnIndexOrThrow("notificationApiVersion"));
        extensionInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
        return extensionInfo;
    }


}
