/*
 * Registers this host app with the LiveWare manager's content provider and updates its connection
 * flag there. registerHostApp first calls isApiVersionUpToDate, which checks whether the single
 * package-API row for the package already holds the current notification API version and updates
 * that version when it differs. When the check does not report up to date, registerHostApp upserts
 * the package-API row and then upserts a device-app row, using the package-API row id as its
 * hostAppId. Both upserts look for a row by identifying columns and reuse the first match's _id,
 * or else insert a row and read it back; on failure the id stays -1. setAccessoryConnected
 * separately sets accessory_connected on device-app rows whose marketingName equals the DeviceInfo
 * title.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.a.a.a.a.b.a;
import com.draratro.evc.app.launcher.smartconnect.a.HostAppInfo;
import com.draratro.evc.app.launcher.smartconnect.a.PackageApiInfo;
import com.draratro.evc.app.launcher.smartconnect.a.SmartConnectConfig;
import com.draratro.evc.app.launcher.smartconnect.a.a.DeviceInfo;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.Locale;

/**
 * Helper class for Lwm database processing
 */
public class LwmDatabaseHelper {
    private final static String logTag = LwmDatabaseHelper.class.getName();
    
    /* Lwm URIs */
    private static Uri LWM_DB_DEVICE_APP_URI = a.a_2.a_4;
    /**
     * Every query, insert and update in this class targets one of these two provider URIs.
     */
    private static Uri LWM_DB_PACKAGE_API_URI = a.c.a_4;

    /**
     * Unpacks a HostAppInfo into the upsertDeviceAppRow parameters: the title is stored as
     * marketingName and the manufacturer as vendor.
     */
    private static int upsertDeviceApp(ContentResolver contentResolver, int hostAppId, HostAppInfo appInfo) {
        return upsertDeviceAppRow(contentResolver, hostAppId, 
                appInfo.getModel(), appInfo.getType(), appInfo.getSubType(), appInfo.getTitle(), appInfo.getManufacturer(), 
                appInfo.getUid(), appInfo.getVersion(), appInfo.getMaxHeight(), appInfo.getMaxWidth(), appInfo.isVibrator());
    }

    private static int upsertDeviceAppRow(ContentResolver contentResolver, int hostAppId, 
            String model, String type, String subType, String marketingName, 
            String vendor, String uId, String firmwareVersion, int imageHeight, 
            int imageWidth, boolean isVibrator) {
        // -1 means no row id was obtained, and it stays -1 when the lookup, the insert or the
        // read-back yields no row.
        int id = -1;
        Cursor itemToQuery = null;
        try {
            ContentValues values = new ContentValues();
            values.put("firmwareVersion", firmwareVersion);
            values.put("hostAppId", hostAppId);
            values.put("marketingName", marketingName);
            values.put("model", model);
            values.put("subType", subType);
            values.put("type", type);
            values.put("uid", uId);
            values.put("vendor", vendor);
            values.put("vibrator", isVibrator ? 1 : 0);
            values.put("widgetImageHeight", imageHeight);
            values.put("widgetImageWidth", imageWidth);

            // Check if it already exists
            String querySelection = String.format(
                    (Locale) null,
                    "%s = %d AND %s = '%s' AND %s = '%s' AND %s = '%s' AND %s = '%s'",
                    "hostAppId", hostAppId,
                    "model", model,
                    "type", type,
                    "marketingName", marketingName,
                    "vendor", vendor
                    );

            // The selection puts the values inline, and the null Locale keeps %d free of
            // locale-specific digits. For example, hostAppId 3 and model "M1" give "hostAppId = 3
            // AND model = 'M1' AND ...". A match needs all five columns to be equal, while uid,
            // subType and firmwareVersion do not take part.
            itemToQuery = contentResolver.query(LWM_DB_DEVICE_APP_URI,
                                                        null, querySelection,
                                                        null, null);
            // An existing match is returned as it is, and its other columns are not overwritten
            // with the new values.
            if (itemToQuery != null && itemToQuery.getCount() > 0) {
                itemToQuery.moveToFirst(); // only get first entity.
                id = itemToQuery.getInt(itemToQuery
                        .getColumnIndex("_id"));
            }

            /* If it did not already exist, insert it. */
            if (id == -1) {
                // A missing row is inserted with all eleven values and then read back through the
                // returned row URI to learn its _id.
                Uri insertedItemUri = contentResolver.insert(LWM_DB_DEVICE_APP_URI, values);
                itemToQuery = contentResolver.query(insertedItemUri, null, null, null, null);
                if (itemToQuery.getCount() > 0) {
                    itemToQuery.moveToFirst(); // only get first entity.
                    id = itemToQuery.getInt(itemToQuery
                            .getColumnIndex("_id"));
                }
            }
        } catch (Exception e) {
            // The exception is logged rather than thrown, and the method returns whatever id had
            // been found so far, or -1 if none.
            Logger.debug(logTag, "Failed inserting LWM device app values.", e);
        } finally {
            // Closing in finally releases the cursor on the normal path and after an exception
            // alike.
            if (itemToQuery != null) {
                if (!itemToQuery.isClosed()) {
                    itemToQuery.close();
                }
            }
        }

        return id;
    }

    private static int upsertPackageApi(ContentResolver contentResolver, PackageApiInfo apiInfo) {
        // The extension-specific id goes into the version column, and getApiVersion goes into
        // notificationApiVersion.
        return upsertPackageApiRow(contentResolver, apiInfo.getExtensionSpecificId(), apiInfo.getPackageName(), 
                apiInfo.getApiVersion(), apiInfo.getWidgetApiVersion(), apiInfo.getControlApiVersion(), apiInfo.getSensorApiVersion(), 
                apiInfo.getPreloadingControlApiVersion(), apiInfo.getDeviceLockVersion());

    }
    
    private static int upsertPackageApiRow(ContentResolver contentResolver, 
            String version, String packageName, int notificationApiVersion,
            int widgetApiVersion, int controlApiVersion, int sensorApiVersion,
            int preloadingControlApiVersion, int deviceLockVersion) {
        int id = -1;

        Cursor itemToQuery = null;
        try {
            ContentValues values = new ContentValues();
            values.put("version", version);
            values.put("packageName", packageName);
            values.put("notificationApiVersion",
                    notificationApiVersion);
            values.put("widgetApiVersion",
                    widgetApiVersion);
            values.put("controlApiVersion",
                    controlApiVersion);
            values.put("sensorApiVersion",
                    sensorApiVersion);

            // Check if it already exists
            String querySelection = String.format((Locale) null, "%s = '%s'",
                    "packageName", packageName);
            // Rows are matched by package name alone, so one package maps to one reused row id. As
            // with device apps, an existing row keeps its stored values here.
            itemToQuery = contentResolver.query(LWM_DB_PACKAGE_API_URI, 
                                                       null,
                                                       querySelection, 
                                                       null, null);

            if (itemToQuery != null && itemToQuery.getCount() > 0) {
                itemToQuery.moveToFirst(); // only get first entity.
                id = itemToQuery.getInt(itemToQuery
                        .getColumnIndex("_id"));
            }

            /* If it did not already exist, insert it. */
            if (id == -1) {
                Uri insertedItemUri = contentResolver.insert(LWM_DB_PACKAGE_API_URI, values);
                itemToQuery = contentResolver.query(insertedItemUri, null, null, null, null);
                if (itemToQuery.getCount() > 0) {
                    itemToQuery.moveToFirst(); // only get first entity.
                    id = itemToQuery.getInt(itemToQuery
                            .getColumnIndex("_id"));
                }
            }

        } catch (Exception e) {
            // A failure is reported as -1.
            id = -1;
        } finally {
            if (itemToQuery != null) {
                if (!itemToQuery.isClosed()) {
                    itemToQuery.close();
                }
            }
        }

        return id;
    }
        
    /**
     * Register the running host application with Lwm as a device.
     * 
     * @param contentResolver
     * @param smartConnectConfig
     * @return success 
     */
    public static boolean registerHostApp(ContentResolver contentResolver, SmartConnectConfig smartConnectConfig) {
        // Stays true when the stored version is already current, since nothing needs writing then.
        // Only a failed package-API upsert makes it false.
        boolean success = true;
        if (!isApiVersionUpToDate(contentResolver, 
                smartConnectConfig.getConfig().getPackageName(), 
                smartConnectConfig.getConfig())) {
            // Reached when there is not exactly one row for the package, or when its stored
            // notification version differed. In the second case isApiVersionUpToDate has already
            // updated that row.
            int packageApiId = upsertPackageApi(contentResolver, smartConnectConfig.getConfig());
            
            if (packageApiId != -1) {
                // The package-API row id becomes the device-app row's hostAppId, which links the
                // two rows. The device-app result is not checked, so a failure there leaves
                // success unchanged.
                upsertDeviceApp(contentResolver, packageApiId, smartConnectConfig.getAppInfo());
            } else {
                Logger.error(logTag, "Failed to insert host application.");
                success = false;
            }
        }
        return success;
    }
    
    /**
     * Check if the notification API version of your package matches the previously installed version.
     * If it does not, the stored version is updated.
     * 
     * @param contentResolver
     * @param packageName
     * @param apiInfo
     * @return true - if API version is the same
     */
    private static boolean isApiVersionUpToDate(ContentResolver contentResolver, String packageName, PackageApiInfo apiInfo){
        Cursor queryCursor = null;
        // True only when exactly one row matches the package and its notificationApiVersion equals
        // apiInfo.getApiVersion(). Zero rows or several rows give false.
        boolean isUpToDate = false;

        try {
            String selection = String.format((Locale) null,"%s = '%s'",
                    "packageName", packageName);
            String[] selections = {
                "packageName",
                "notificationApiVersion"
            };
            // Only the two columns needed are fetched. The selection quotes the package name
            // inline, while the update below binds it as a "?" argument.
            queryCursor = contentResolver.query(LWM_DB_PACKAGE_API_URI, 
                                                selections,
                                                selection, 
                                                null, null);
           
            if(queryCursor!=null && queryCursor.getCount() == 1){
                queryCursor.moveToFirst();
                int notificationApiVersion = queryCursor.getInt(queryCursor.getColumnIndex("notificationApiVersion"));
         
                // For example, with stored version 1 and current version 2, the row is updated to
                // 2 and false is returned. The caller then still runs its upserts, which find and
                // reuse this same row.
                if(notificationApiVersion!=apiInfo.getApiVersion()){
                    queryCursor.moveToFirst();
                    ContentValues values = new ContentValues();
                    values.put("notificationApiVersion", apiInfo.getApiVersion());
                    contentResolver.update(LWM_DB_PACKAGE_API_URI, 
                          values,
                          "packageName=?", new String[]{packageName});
                    
                    queryCursor = contentResolver.query(LWM_DB_PACKAGE_API_URI, 
                                                        null,
                                                        selection, 
                                                        null, null);

                    isUpToDate = false;
                } else {
                    isUpToDate = true;
                }
            }
        } catch (Exception e) {
            // Report the result found so far.
            return isUpToDate;
        } finally {
           if (queryCursor != null) {
                if (!queryCursor.isClosed()) {
                    queryCursor.close();
                }
            }
        }

        return isUpToDate;
    }
    
    /**
     * Sets the accessory connection status of the pseudo device in Lwm.
     */
    public static void setAccessoryConnected(ContentResolver contentResolver, boolean connected) {
        // A RuntimeException from the provider is logged and swallowed, so callers never see a
        // failure, and the final log line runs either way.
        try {
            ContentValues values = new ContentValues();
            StringBuilder selection = new StringBuilder();
            DeviceInfo deviceInfo = new DeviceInfo();
            // The pseudo device is found by its DeviceInfo title in the marketingName column, and
            // every row with that name is updated.
            selection.append("marketingName")
                .append("=").append("'").append(deviceInfo.getTitle()).append("'");
            if (connected) {
                // The flag is stored as 1 for connected and 0 for disconnected.
                values.put("accessory_connected", 1);
            } else {
                values.put("accessory_connected", 0);
            }
            contentResolver.update(LWM_DB_DEVICE_APP_URI, values, selection.toString(), null);
            Logger.debug(logTag, String.format((Locale) null, "Set accessory connection status in Lwm. Connected: %s", connected));
        } catch (RuntimeException e) {
            Logger.debug(logTag, "Failed setting accessory connection status.", e);
        }
        
        Logger.debug(logTag, "Pseudo device " + (connected ? "connected." : "disconnected."));
    }
}
