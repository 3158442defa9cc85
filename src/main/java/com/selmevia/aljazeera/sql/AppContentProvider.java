/*
 * Maps content URIs onto the tables of one SQLite file and runs each ContentProvider call directly
 * against that file. Every operation first passes its URI through table(), which accepts only URIs
 * known to ContentDescriptor.URI_MATCHER and takes the URI's last path segment as the table name,
 * so UserTable.CONTENT_URI reaches user_table and SettingsTable.CONTENT_URI reaches
 * settings_table. DatabaseHelper owns the schema. The database is opened, and created if needed,
 * on the first getReadableDatabase or getWritableDatabase call, not when the provider starts.
 * Projections, selections and sort orders go to SQLite unchanged.
 */
package com.selmevia.aljazeera.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the app database at ContentDescriptor.AUTHORITY. Each path of ContentDescriptor's matcher
 * names its table.
 */
public class AppContentProvider extends ContentProvider {

    /**
     * Set in onCreate, which the platform calls before any query or change, so the other methods
     * never see it null.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database; the first call that needs a
        // connection opens it.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // An unmatched URI throws IllegalArgumentException before any database is opened, for all
        // five operations alike.
        if (ContentDescriptor.URI_MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always passed as null, so callers cannot group rows through this
        // provider.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted,
        // and either value is appended to the request URI: for example, .../user_table becomes
        // .../user_table/7.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection updates every row of the table.
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row, and the returned count is the number removed.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory type, such as vnd.android.cursor.dir/ followed by the
        // authority and .user_table; no single-item type is ever returned.
        return "vnd.android.cursor.dir/" + ContentDescriptor.AUTHORITY + "." + table(uri);
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 of aljazeera.db in the app's database directory; onCreate below runs only
            // when that file is first created.
            super(context, "aljazeera.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names are the keys callers must use in ContentValues, projections and
            // selections, because SQLite rejects unknown columns. The key column is _id here but
            // id in settings_table, so selections by key differ between the two tables.
            db.execSQL("CREATE TABLE user_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, cust_code TEXT,"
                    + " cust_name TEXT, user_password TEXT, mpin TEXT, country_code TEXT, mobile_no TEXT,"
                    + " currency_code1 TEXT, currency_code2 TEXT, currency_code3 TEXT,"
                    + " is_first_login TEXT, is_active_user TEXT)");
            db.execSQL("CREATE TABLE settings_table (id INTEGER PRIMARY KEY AUTOINCREMENT, devie_type TEXT,"
                    + " device_token TEXT, fcm_token TEXT, session_id TEXT, lock_out_time TEXT,"
                    + " time_stamp TEXT, active_user TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
