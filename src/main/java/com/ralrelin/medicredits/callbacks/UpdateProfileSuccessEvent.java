/*
 * Wraps a StatusResponse Retrofit Response; the constructor hands it unchanged to the superclass,
 * and the class keeps no fields of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Success handler fixed to StatusResponse; it adds nothing beyond what SuccessResponse does.
 */
public class UpdateProfileSuccessEvent extends SuccessResponse<StatusResponse> {
    public UpdateProfileSuccessEvent(Response<StatusResponse> response) {
        super(response);
    }
}
