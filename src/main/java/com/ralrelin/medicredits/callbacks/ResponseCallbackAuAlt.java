package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Second success wrapper for calls returning a single User body.
 */
public class ResponseCallbackAuAlt extends SuccessResponse<User> {

    public ResponseCallbackAuAlt(Response<User> response) {
        super(response);
    }
}
