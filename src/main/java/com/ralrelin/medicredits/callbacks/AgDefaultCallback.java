package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Error handler for StatusResponse, built from a handler or directly from a Throwable.
 */
public class AgDefaultCallback extends ErrorResponse<StatusResponse> {
    public AgDefaultCallback(final Response<StatusResponse> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public AgDefaultCallback(Throwable error) {
        super(error);
    }
}
