/*
 * Checks whether Google Play services can be used on the device, stores the result in
 * AppPreferences, and returns it. When the problem is one the user can resolve, it also shows the
 * system dialog that guides them.
 */
package com.zalvivan.nmlearningcore.utils;

import android.app.Activity;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {
    public static boolean checkPlayServices(final Activity context) {
        boolean ok = true;
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // 0 means Play Services is available
        AppPreferences.getInstance(context).setPlayServiceAvailable(result == 0);

        if (result != 0) {
            ok = false;
            if (googleAPI.isUserResolvableError(result)) {
                // The dialog reports its outcome to the activity's onActivityResult under this
                // request code, so a handler there must use the same value.
                int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;
                googleAPI.getErrorDialog(context, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }
        return ok;
    }
}
