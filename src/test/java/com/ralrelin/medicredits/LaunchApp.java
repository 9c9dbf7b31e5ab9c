package com.ralrelin.medicredits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * "Start the app" (README): starts the stand-in server on rest_api_url's port, then the app in
 * Robolectric as a user starts it (Application.onCreate, then the manifest's MAIN/LAUNCHER
 * activity), and prints the texts its first screen shows.
 * Run with: mvn -B -q test-compile exec:exec@run-app
 */
public final class LaunchApp {
    public static void main(String[] args) {
        // Started before the test so the app's requests reach it, and stopped only after the run
        // ends.
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        System.out.println("Stand-in server at " + server.baseUrl());
        // Going through JUnitCore makes the RobolectricTestRunner provide the Android environment
        // Launch needs.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // The exit code reflects whether the launch test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Nested, so surefire's default excludes (**&#47;*$*) keep it out of mvn test. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // Asks the package manager for this package's MAIN/LAUNCHER activity; its class name
            // is then set on the intent so the activity receives the same intent it gets at
            // launch.
            ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(context, launcher.activityInfo.name);

            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // Lets work posted during startup run before the texts are read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Application " + context.getClass().getName() + ", launcher activity "
                    + launcher.activityInfo.name + ", title \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView());
        }

        /** Each visible text: its view id and text (an empty field's hint instead). */
        private static void print(View view) {
            // A view that is not visible is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // A view with no id prints an empty id.
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                if (text.getText().length() > 0) {
                    System.out.println("  " + id + ": \"" + text.getText() + "\"");
                } else if (view instanceof EditText && text.getHint() != null) {
                    System.out.println("  " + id + ": (hint \"" + text.getHint() + "\")");
                }
            }
            // Recurses into children in order, so the output follows the view tree depth-first.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
