/*
 * Success class for a User reply. The Response is passed unchanged to SuccessResponse, and the
 * class stores nothing else.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single User body.
 */
public class ReportProblemProfileSuccessEvent extends SuccessResponse<User> {

    public ReportProblemProfileSuccessEvent(Response<User> response) {
        super(response);
    }
}
