package com.selmevia.aljazeera.sql;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Authority, base URI and URI matcher of the app database.
 */
public class ContentDescriptor {

    public static String appId = "com.selmevia.aljazeera";

    /**
     * appId is not final, so this relies on appId being declared above it, because static fields
     * initialize in source order.
     */
    public static final String AUTHORITY = appId + ".database";


    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);


    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static final int USER_TABLE = 1000;
    private static final int SETTING_TABLE = 1001;


    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(AUTHORITY, "user_table", USER_TABLE);
        matcher.addURI(AUTHORITY, "settings_table", SETTING_TABLE);

        return matcher;
    }


}
