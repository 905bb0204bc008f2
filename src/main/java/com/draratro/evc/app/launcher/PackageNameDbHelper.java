/*
 * Keeps a SQLite table of rows holding a class name, a package name and a type, and offers
 * read-all, insert, delete and update of single rows. Each public method opens the database
 * through SQLiteOpenHelper and closes it before returning, so no connection is held between calls.
 * Each write runs in a transaction that commits only if no exception was caught. Caught exceptions
 * are logged or printed and reported as a false return, not thrown. onCreate builds the table
 * keyed on CLASS and PACKAGE, and onUpgrade adds the TYPE column.
 */
package com.draratro.evc.app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PackageNameDbHelper extends SQLiteOpenHelper {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String tag = this.getClass().getSimpleName();
    private final static String DB_NAME = "TANDEM_APPLICATION_PACKAGE_NAME_LIST";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which runs the
     * same ALTER TABLE.
     */
    private final static int DB_VERSION = 4;
    private final static String TABLE_NAME = "PACKAGE_NAME_LIST";


    public PackageNameDbHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing PackageNameDbHelper instance.
     * The two-argument constructor leaves type at 0, the same value onUpgrade gives as the column
     * default. A null pkg or klass makes new String throw NullPointerException.
     */
    public class PackageEntry {
        private String packageName = new String();
        private String className = new String();
        private int type = 0;

        public PackageEntry (String pkg, String klass) {
            this.packageName = new String(pkg);
            this.className = new String(klass);
        }

        public PackageEntry (String pkg, String klass, int type) {
            this.packageName = new String(pkg);
            this.className = new String(klass);
            this.type = type;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getClassName() {
            return className;
        }

        public int getType() {
            return this.type;
        }
    }

    public ArrayList<PackageEntry> getEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<PackageEntry> entries = new ArrayList<PackageEntry>();
        try {
            // Rows come back ordered by CLASS, with columns read by position in the order onCreate
            // gives: CLASS 0, PACKAGE 1, TYPE 2. The constructor takes the package first, hence
            // getString(1) before getString(0).
            cursor = db.query(TABLE_NAME , null ,  null ,  null ,  null ,  null ,  "CLASS" );
            if (cursor != null) {
                // On an empty result moveToFirst fails and isAfterLast is true, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    entries.add( new PackageEntry(cursor.getString(1), cursor.getString(0), cursor.getInt(2)));
                    cursor.moveToNext();
                }
            }
        }
        catch (android.database.sqlite.SQLiteException e) {
            /* nop */
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        // After an SQLiteException the list holds only the rows read before it, possibly none.
        return entries;
    }

    public boolean insertEntry(PackageEntry entry) {
        final String action="Insert()";
        boolean result = false;
        SQLiteDatabase db = null;
        // A null entry returns false without opening the database.
        if( entry != null ) {
            db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues contentValues = new ContentValues();
                contentValues.put("CLASS", entry.getClassName());
                contentValues.put("PACKAGE",entry.getPackageName());
                contentValues.put("TYPE", entry.getType());
                // insert reports a row it cannot add, such as a duplicate CLASS and PACKAGE pair,
                // by returning -1 rather than throwing. That case still reaches
                // setTransactionSuccessful and returns true.
                db.insert(TABLE_NAME ,null  ,contentValues);
                db.setTransactionSuccessful();
                result = true;
            }
            catch (IllegalStateException e) {
                com.draratro.evc.app.launcher.util.Logger.error(tag, action + " IllegalStateException.");
            }
            catch (SQLException e) {
                com.draratro.evc.app.launcher.util.Logger.error(tag, action + " SQLException.");
            }
            finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }


    public boolean deleteEntry(PackageEntry entry) {
        final String action = "Delete()";
        boolean result = false;
        SQLiteDatabase db = null;

        if( entry != null ) {
            db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                String[] args = { entry.getClassName(), entry.getPackageName() };
                // This matches on both CLASS and PACKAGE, so only the row of that entry is removed.
                db.delete( TABLE_NAME ,"CLASS = ? AND PACKAGE = ?" ,  args);
                db.setTransactionSuccessful();
                result = true;
            }
            catch (IllegalStateException e) {
                com.draratro.evc.app.launcher.util.Logger.error(tag, action + " IllegalStateException.");
            }
            catch (SQLiteException e) {
                com.draratro.evc.app.launcher.util.Logger.error(tag, action + " SqliteException");
            }
            finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    public boolean updateEntry(PackageEntry entry) {
        boolean result = false;
        SQLiteDatabase db = null;

        if( entry != null ) {
            db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues updateval = new ContentValues();
                // Only TYPE changes; CLASS and PACKAGE locate the row. If no row matches, nothing
                // changes and the method still returns true.
                updateval.put("TYPE", entry.getType());

                db.update(TABLE_NAME, updateval,
                                    "CLASS = ? AND PACKAGE = ?"
                                    , new String[] { entry.getClassName(), entry.getPackageName() });

                db.setTransactionSuccessful();
                result = true;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (SQLiteException e) {
                e.printStackTrace();
            }
            finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String action = "onCreate()";
        db.beginTransaction();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append( "CREATE TABLE "+TABLE_NAME+" (" );
            sql.append( "CLASS TEXT" );
            sql.append( " , PACKAGE TEXT" );
            sql.append( " , TYPE INTEGER" );
            // The composite key allows one row per class and package pair.
            sql.append( " ,  PRIMARY KEY (CLASS , PACKAGE )" );
            sql.append( " )" );
            
            db.execSQL(sql.toString());
            db.setTransactionSuccessful();
        }
        catch (IllegalStateException e) {
            com.draratro.evc.app.launcher.util.Logger.error(tag, action + " IllegalStateException.");
        }
        catch(SQLException e) {
            com.draratro.evc.app.launcher.util.Logger.error(tag, action + " SQLException.");
        }
        finally {
            // If execSQL threw, setTransactionSuccessful was skipped, so this ends the transaction
            // without committing the table.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Log messages from this method carry the label onCreate().
        final String action = "onCreate()";

        db.beginTransaction();
        try {
            // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this
            // branch runs on every such call, whatever the old version was. If TYPE already
            // exists, execSQL throws; the error is logged and the transaction is not marked
            // successful.
            if( oldVersion < newVersion) {
                StringBuilder sql = new StringBuilder();
                sql.append( "ALTER TABLE "+TABLE_NAME);
                sql.append( " ADD COLUMN TYPE" );
                sql.append( " INTEGER DEFAULT 0");
                db.execSQL(sql.toString());
            }
            db.setTransactionSuccessful();
        }
        catch (IllegalStateException e) {
            com.draratro.evc.app.launcher.util.Logger.error(tag, action + " IllegalStateException.");
        }
        catch(SQLException e) {
            com.draratro.evc.app.launcher.util.Logger.error(tag, action + " SQLException.");
        }
        finally {
            db.endTransaction();
        }
    }
}
