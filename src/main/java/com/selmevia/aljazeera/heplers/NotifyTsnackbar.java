/*
 * Shows a message in a long-duration TSnackbar anchored to the activity's root content view,
 * android.R.id.content.
 */
package com.selmevia.aljazeera.heplers;

import android.app.Activity;

import com.androidadvance.topsnackbar.TSnackbar;

public class NotifyTsnackbar {

    public static void snackBarMessage(Activity activity, String message) {
        TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG).show();
    }
}
