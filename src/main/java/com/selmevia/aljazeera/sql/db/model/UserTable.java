/*
 * Content URI whose last segment, user_table, AppContentProvider uses as the table name.
 */
package com.selmevia.aljazeera.sql.db.model;

import android.net.Uri;

import com.selmevia.aljazeera.sql.ContentDescriptor;

public class UserTable {
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath("user_table").build();
}
