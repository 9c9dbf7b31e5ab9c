/*
 * Wraps a successful StatusResponse Retrofit Response; the constructor forwards it unchanged to
 * SuccessResponse, and the class contributes only its own type.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Success wrapper for another StatusResponse call, kept separate by type.
 */
public class SendReportAProblemSuccessEvent extends SuccessResponse<StatusResponse> {

    public SendReportAProblemSuccessEvent(Response<StatusResponse> response) {
        super(response);
    }
}
