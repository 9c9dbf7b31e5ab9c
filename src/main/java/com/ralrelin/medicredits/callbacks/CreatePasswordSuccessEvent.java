/*
 * Success type for a StatusResponse call. It is distinct from the other StatusResponse success
 * classes, which share the same body type, so handlers can tell them apart by class.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Success handler fixed to StatusResponse; the listener goes straight to SuccessResponse.
 */
public class CreatePasswordSuccessEvent extends SuccessResponse<StatusResponse> {
    public CreatePasswordSuccessEvent(Response<StatusResponse> listener) {
        super(listener);
    }
}
