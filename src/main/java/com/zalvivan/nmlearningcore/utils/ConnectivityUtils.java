/*
 * Two aliases that both return NetworkUtils.isOnline for the given context, so they always agree
 * with each other.
 */
package com.zalvivan.nmlearningcore.utils;

import android.content.Context;

/**
 * Same check as NetworkUtils, under the names some screens call.
 */
public class ConnectivityUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isOnline(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isOnline(context);
    }
}
