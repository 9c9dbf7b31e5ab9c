// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services);
// it always reports the services as present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks whether Google Play services can be used.
 */
public class GoogleApiAvailability {

    /** Status code meaning the services are present and usable. */
    private static final int SUCCESS = 0;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    /** Returns the shared instance. */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Returns 0 (SUCCESS): the services are treated as present. */
    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /**
     * Returns true for the codes the user could fix by installing, updating or enabling the
     * services (1 missing, 2 update required, 3 disabled, 9 invalid).
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** Returns a plain dialog telling the user the services are unavailable. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // The real class returns null for a code the user cannot resolve, and its dialog's button
        // starts the fix under requestCode. This stub builds a plain dialog for any code and
        // ignores requestCode.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
