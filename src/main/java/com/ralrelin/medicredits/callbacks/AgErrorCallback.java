package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Error handler for StatusResponse, built from a handler or directly from a Throwable.
 */
public class AgErrorCallback extends ErrorResponse<StatusResponse> {
    public AgErrorCallback(b.l<StatusResponse> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public AgErrorCallback(Throwable error) {
        super(error);
    }
}
