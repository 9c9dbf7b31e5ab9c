// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK); the real SDK is not available here.
package io.fabric.sdk.android;

/**
 * A feature module that {@link Fabric#with} can start.
 */
public abstract class Kit {

    /** Returns a short name for this kit, used in log lines. */
    public abstract String getIdentifier();
}
