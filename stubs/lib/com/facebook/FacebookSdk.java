// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK); it only keeps the context.
package com.facebook;

import android.content.Context;

/**
 * SDK set-up.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Keeps the application context; nothing is contacted. */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
