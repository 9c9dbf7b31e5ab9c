/*
 * Base error wrapper holding either a Retrofit response or a throwable. The throwable constructor
 * passes a null response to the parent.
 */
package com.zalvivan.nmlearningcore.bc.rest.response;

import retrofit2.Response;

public class ErrorResponse<T> extends ResponseWrapper<T> {
    private Throwable throwable;

    public ErrorResponse(Throwable throwable) {
        super(null);
        this.throwable = throwable;
    }

    public ErrorResponse(Response<T> error) {
        // When built from a response, the throwable field stays null.
        super(error);
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
