package com.ralrelin.medicredits;

import stubs.server.StandInServer;

/**
 * The stand-in server for tests: started once per test JVM on the port that R.string.rest_api_url
 * names, and put back to its seed before each test that asks for it.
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
        return server;
    }
}
