/*
 * Distinct error class for a StatusResponse call. The Response constructor and the Throwable
 * constructor both hand their argument unchanged to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Error handler for StatusResponse, built from a handler or directly from a Throwable.
 */
public class CreatePasswordFailedEvent extends ErrorResponse<StatusResponse> {
    public CreatePasswordFailedEvent(Response<StatusResponse> listener) {
        super(listener);
    }

    /**
     * This constructor differs from the one above only in the kind of source it accepts, and
     * neither adds state.
     */
    @SuppressWarnings("unused")
    public CreatePasswordFailedEvent(Throwable error) {
        super(error);
    }
}
