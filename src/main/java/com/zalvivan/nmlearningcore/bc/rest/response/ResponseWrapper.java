/*
 * Generic holder for a Retrofit response. It is the common parent of the success and error
 * wrappers.
 */
package com.zalvivan.nmlearningcore.bc.rest.response;

import retrofit2.Response;

public class ResponseWrapper<T> {
    /**
     * May be null when an error wrapper was built from a throwable.
     */
    private final Response<T> response;

    public ResponseWrapper(Response<T> response) {
        this.response = response;
    }

    public Response<T> getResponse() {
        return response;
    }
}
