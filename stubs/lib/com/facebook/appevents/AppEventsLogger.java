// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK); no events are sent.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/**
 * App event reporting.
 */
public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** Logs that the app was activated; nothing is sent. */
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp: " + application.getPackageName());
    }
}
