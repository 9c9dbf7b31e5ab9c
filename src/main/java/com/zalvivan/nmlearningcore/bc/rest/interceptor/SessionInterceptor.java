/*
 * Forwards each request through the OkHttp chain and returns the response, changing neither.
 */
package com.zalvivan.nmlearningcore.bc.rest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The session travels in the X-Token header (TokenHandlerInterceptor), so requests pass through
 * unchanged.
 */
public class SessionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
