// Stand-in for com.facebook.CallbackManager (Facebook Android SDK).
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the registered Facebook callbacks.
 */
public interface CallbackManager {

    /**
     * Passes an activity result on; returns true if it was handled.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Creates callback managers.
     */
    class Factory {

        private Factory() {
        }

        /** Returns a new callback manager. */
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
