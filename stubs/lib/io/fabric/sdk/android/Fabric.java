// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK); it starts nothing and only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Entry point that starts the given kits.
 */
public final class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private Fabric() {
    }

    /** Records the kits as started and returns the shared instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            Log.i(TAG, "Kit started: " + kit.getIdentifier());
        }
        return singleton;
    }
}
