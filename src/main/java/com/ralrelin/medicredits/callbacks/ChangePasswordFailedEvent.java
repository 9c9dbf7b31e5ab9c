/*
 * Tags a failed StatusResponse call with a dedicated class. It has two ways in: a Response that
 * arrived, or a Throwable that was raised instead.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ChangePasswordFailedEvent extends ErrorResponse<StatusResponse> {

    /**
     * Passes the Response to ErrorResponse without inspecting or changing it.
     */
    public ChangePasswordFailedEvent(Response<StatusResponse> response) {
        super(response);
    }

    public ChangePasswordFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
