/*
 * Serves content URIs from HostDatabase: the first path segment picks a table, or, for queries and
 * getType, also a read-only view. An optional second segment becomes an _id filter ANDed onto the
 * caller's selection. Insert, update and delete then notify the table's URI.
 */
package com.sonyericsson.extras.liveware;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the smart-connect host app (com.sonyericsson.extras.liveware, another program):
 * a content provider over its SQLite tables. content://AUTHORITY/table addresses a table,
 * content://AUTHORITY/table/id one row; every change notifies the table's URI.
 */
abstract class HostProvider extends ContentProvider {
    private final List<String> tables;
    private final List<String> views;

    HostProvider(String[] tables, String... views) {
        this.tables = Arrays.asList(tables);
        this.views = Arrays.asList(views);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri, boolean write) {
        String table = uri.getPathSegments().get(0);
        if (!tables.contains(table) && (write || !views.contains(table))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /** Adds the row id of content://AUTHORITY/table/id to the selection. */
    private static String rowSelection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String row = "_id = " + ContentUris.parseId(uri);
        return selection == null ? row : "(" + selection + ") AND " + row;
    }

    private Uri tableUri(Uri uri) {
        return new Uri.Builder().scheme("content").authority(uri.getAuthority())
                .appendPath(uri.getPathSegments().get(0)).build();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(tableUri(uri), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return HostDatabase.get(getContext()).getReadableDatabase().query(table(uri, false), projection,
                rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = HostDatabase.get(getContext()).getWritableDatabase().insertOrThrow(table(uri, true), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(tableUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = HostDatabase.get(getContext()).getWritableDatabase().update(table(uri, true), values,
                rowSelection(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = HostDatabase.get(getContext()).getWritableDatabase().delete(table(uri, true),
                rowSelection(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri, false);
    }
}
