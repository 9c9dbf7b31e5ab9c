package com.ralrelin.medicredits;

import com.zalvivan.nmlearningcore.local.AppPreferences;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The stand-in server for tests: started once per test JVM on the port that R.string.rest_api_url
 * names, and put back to its seed before each test that asks for it. The app's preferences are a
 * singleton that outlives a test, so the app is signed out too.
 */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {
    }

    public static synchronized StandInServer get() {
        if (server == null) {
            server = StandInServer.start(8089);
        }
        server.reset();
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.logout();
        preferences.loadUserPrefs(RuntimeEnvironment.getApplication());
        return server;
    }
}
