/*
 * Saves the chosen font size in the app preferences, then recreates the given activity so its
 * views are built again and pick up the stored size.
 */
package com.ralrelin.medicredits.ui;

import android.app.Activity;

import com.zalvivan.nmlearningcore.local.AppPreferences;

/**
 * Sets the user's font size (0 small, 1 medium, 2 large). Screens apply it with FontStyleHelper
 * when they are created, so the screen is recreated.
 */
public class FontSizeHelper {

    public static void applyFontSize(Activity activity, int fontSize) {
        // Stored before recreate, so the rebuilt activity reads the new value.
        AppPreferences.getInstance(activity).setFontSize(fontSize);
        activity.recreate();
    }
}
