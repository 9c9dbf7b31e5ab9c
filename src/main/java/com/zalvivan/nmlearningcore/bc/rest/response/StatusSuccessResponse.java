/*
 * Success wrapper fixed to StatusResponse bodies. It adds nothing beyond the type binding.
 */
package com.zalvivan.nmlearningcore.bc.rest.response;

import retrofit2.Response;

import com.zalvivan.nmlearningcore.bo.StatusResponse;

public class StatusSuccessResponse extends SuccessResponse<StatusResponse> {

    public StatusSuccessResponse(Response<StatusResponse> response) {
        super(response);
    }
}
