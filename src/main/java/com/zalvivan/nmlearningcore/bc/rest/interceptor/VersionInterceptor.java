/*
 * Adds an X-Api-Version header, set to the version given at construction, to every request that
 * passes through the chain.
 */
package com.zalvivan.nmlearningcore.bc.rest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the server which API version the app speaks.
 */
public class VersionInterceptor implements Interceptor {

    private final String version;

    public VersionInterceptor(String version) {
        this.version = version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any value already set under that name rather than adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header("X-Api-Version", version)
                .build());
    }
}
