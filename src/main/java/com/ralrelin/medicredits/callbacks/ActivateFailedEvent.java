/*
 * Holds a failed StatusResponse call under its own class, so a check for this type matches only
 * these failures and no other StatusResponse error.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Error wrapper for StatusResponse calls, built from a failed response or a throwable.
 */
public class ActivateFailedEvent extends ErrorResponse<StatusResponse> {

    /**
     * Both constructors pass their argument unchanged to ErrorResponse and add no state.
     */
    public ActivateFailedEvent(Response<StatusResponse> error) {
        super(error);
    }

    public ActivateFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
