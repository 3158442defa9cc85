/*
 * Content URI whose last segment, settings_table, AppContentProvider uses as the table name.
 */
package com.selmevia.aljazeera.sql.db.model;

import android.net.Uri;

import com.selmevia.aljazeera.sql.ContentDescriptor;

public class SettingsTable {
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath("settings_table").build();
}
