/*
 * Failure class for a StatusResponse call. It is built from either a returned Response or a
 * Throwable, and both go unchanged to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Error handler for StatusResponse, built from a handler or directly from a Throwable.
 */
public class ResendActivationFailedEvent extends ErrorResponse<StatusResponse> {
    public ResendActivationFailedEvent(Response<StatusResponse> response) {
        super(response);
    }

    /**
     * Apart from its source, this constructor behaves like the Response one and adds no state.
     */
    @SuppressWarnings("unused")
    public ResendActivationFailedEvent(Throwable error) {
        super(error);
    }
}
