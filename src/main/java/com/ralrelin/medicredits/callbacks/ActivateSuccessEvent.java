/*
 * Wraps a successful StatusResponse reply in a distinct class. The constructor passes the Response
 * unchanged to SuccessResponse and stores nothing of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single StatusResponse body.
 */
public class ActivateSuccessEvent extends SuccessResponse<StatusResponse> {

    public ActivateSuccessEvent(Response<StatusResponse> response) {
        super(response);
    }
}
