/*
 * Turns a failed StatusResponse call into an ErrorResponse from either a Retrofit Response or a
 * Throwable; both constructors forward their argument as it is and add nothing else.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Error handler for StatusResponse, built from a handler or directly from a Throwable.
 */
public class SaveSettingsFailedEvent extends ErrorResponse<StatusResponse> {
    public SaveSettingsFailedEvent(final Response<StatusResponse> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public SaveSettingsFailedEvent(Throwable error) {
        super(error);
    }
}
