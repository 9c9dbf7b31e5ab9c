/*
 * Success class for a StatusResponse reply, paired with RegistrationFailedEvent. The Response
 * passes straight to SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Success wrapper for another StatusResponse call, kept separate by type.
 */
public class RegistrationSuccessEvent extends SuccessResponse<StatusResponse> {

    public RegistrationSuccessEvent(Response<StatusResponse> response) {
        super(response);
    }
}
