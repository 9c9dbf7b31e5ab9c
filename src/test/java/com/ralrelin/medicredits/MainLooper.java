/*
 * Static helpers that move Robolectric's main looper forward while OkHttp's answers come in on
 * background threads: idle runs what is queued, waitFor polls a condition between idles, and the
 * dialog helpers build on waitFor.
 */
package com.ralrelin.medicredits;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Driving the screens' main looper in tests, while OkHttp's answers come in on other threads.
 */
final class MainLooper {

    private MainLooper() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, letting OkHttp's answers come in (5 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of a 20 ms sleep give the 5 s limit; the sleep leaves the other threads time
        // to post.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A last idle and check after the loop, so a condition met during the final sleep still
        // passes.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Dialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
