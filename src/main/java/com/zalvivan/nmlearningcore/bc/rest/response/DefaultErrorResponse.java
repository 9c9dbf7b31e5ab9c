/*
 * Error wrapper fixed to StatusResponse bodies. It can be built from a failed Retrofit response,
 * from a throwable, or with neither.
 */
package com.zalvivan.nmlearningcore.bc.rest.response;

import retrofit2.Response;

import com.zalvivan.nmlearningcore.bo.StatusResponse;

public class DefaultErrorResponse extends ErrorResponse<StatusResponse> {
    public DefaultErrorResponse(Throwable throwable) {
        super(throwable);
    }

    public DefaultErrorResponse(Response<StatusResponse> response) {
        super(response);
    }

    /**
     * Casting null to Throwable selects the throwable constructor, so both the response and the
     * throwable stay null.
     */
    public DefaultErrorResponse() {
        this((Throwable) null);
    }
}
