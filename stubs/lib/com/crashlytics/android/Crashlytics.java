// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK); values and errors are only logged.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit; keys and exceptions go to the device log instead of a server.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /** Creates the kit, to be passed to {@code Fabric.with}. */
    public Crashlytics() {
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics-core";
    }

    /** Logs an int key for the next report. */
    public static void setInt(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }

    /** Logs a string key for the next report. */
    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    /** Logs a boolean key for the next report. */
    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + " = " + value);
    }

    /** Logs a non-fatal exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
