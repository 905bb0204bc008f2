/*
 * Keeps one SQLite helper per application context, rebuilt by get whenever that context changes,
 * over liveware.db at version 1: tables for host applications, devices, extensions, sources and
 * events, and a view joining each event to its source's name, extension id and package.
 */
package com.sonyericsson.extras.liveware;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the smart-connect host app (com.sonyericsson.extras.liveware, another program):
 * the SQLite database behind its registration and notification providers.
 */
public class HostDatabase extends SQLiteOpenHelper {
    private static HostDatabase instance;

    public static synchronized HostDatabase get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HostDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private HostDatabase(Context context) {
        super(context, "liveware.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE host_application (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " packageName TEXT, version TEXT, notificationApiVersion INTEGER, widgetApiVersion INTEGER,"
                + " controlApiVersion INTEGER, sensorApiVersion INTEGER)");
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, hostAppId INTEGER,"
                + " model TEXT, type TEXT, subType TEXT, marketingName TEXT, vendor TEXT, uid TEXT,"
                + " firmwareVersion TEXT, widgetImageHeight INTEGER, widgetImageWidth INTEGER,"
                + " vibrator INTEGER, accessory_connected INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE extensions (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " configurationActivity TEXT, configurationText TEXT, iconLargeUri TEXT, extensionIconUri TEXT,"
                + " extensionIconUriBlackWhite TEXT, extension_key TEXT, notificationApiVersion INTEGER,"
                + " packageName TEXT)");
        db.execSQL("CREATE TABLE source (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " extension_specific_id TEXT, iconUri1 TEXT, iconUri2 TEXT, iconUriBlackWhite TEXT,"
                + " action_1 TEXT, action_2 TEXT, action_3 TEXT, updateTime INTEGER, textToSpeech TEXT,"
                + " packageName TEXT, enabled INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, sourceId INTEGER,"
                + " message TEXT, publishedTime INTEGER, title TEXT, personal INTEGER DEFAULT 0, geoData TEXT,"
                + " display_name TEXT, contacts_reference TEXT, profile_image_uri TEXT, friend_key TEXT,"
                + " readStatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW source_event AS SELECT event.*, source.name AS name,"
                + " source.extension_specific_id AS extension_specific_id, source.packageName AS packageName"
                + " FROM event JOIN source ON event.sourceId = source._id");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
