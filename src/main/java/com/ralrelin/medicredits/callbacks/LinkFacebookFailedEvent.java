/*
 * Failure class for a StatusResponse call. Because many sibling classes share StatusResponse, this
 * class name is what distinguishes the result.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class LinkFacebookFailedEvent extends ErrorResponse<StatusResponse> {

    /**
     * Each constructor forwards its argument unchanged to ErrorResponse, and no fields are added.
     */
    public LinkFacebookFailedEvent(Response<StatusResponse> response) {
        super(response);
    }

    public LinkFacebookFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
