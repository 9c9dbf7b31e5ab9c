/*
 * An OkHttp interceptor that hands each request to the next link unchanged and returns that link's
 * response.
 */
package com.zalvivan.nmlearningcore.bc.rest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The client has no okhttp3.Cache, so there is nothing to steer: requests pass through unchanged.
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
