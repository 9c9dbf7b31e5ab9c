package com.ralrelin.medicredits;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvivan.nmlearningcore.backend.database.DatabaseConnector;
import com.zalvivan.nmlearningcore.local.AppPreferences;

import java.lang.reflect.Field;

import stubs.server.StandInServer;

/**
 * The stand-in server for tests: started once per test JVM on the port that R.string.rest_api_url
 * names, and put back to its seed before each test that asks for it. The app's preferences are a
 * singleton that would outlive a test's application, so it is dropped too: the test starts signed
 * out, on the preferences of its own application. The database helper is such a singleton as
 * well, so its tables are emptied.
 */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {
    }

    /**
     * Synchronized so that a start and a reset never overlap.
     */
    public static synchronized StandInServer get() {
        if (server == null) {
            server = StandInServer.start(8089);
        }
        server.reset();
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A static field is set with a null target.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test rather than leaving a stale sign-in.
            throw new IllegalStateException(e);
        }
        SQLiteDatabase database = DatabaseConnector.getInstance().getWritableDatabase();
        // Only the app's own tables are listed; the database's internal and metadata tables are
        // left alone.
        Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        while (tables.moveToNext()) {
            database.delete(tables.getString(0), null, null);
        }
        tables.close();
        return server;
    }
}
