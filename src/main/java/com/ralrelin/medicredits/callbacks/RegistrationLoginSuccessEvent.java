/*
 * Success class for a User reply, paired with RegistrationLoginFailedEvent. The constructor
 * forwards the Response unchanged.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Second success wrapper for calls returning a single User body.
 */
public class RegistrationLoginSuccessEvent extends SuccessResponse<User> {

    public RegistrationLoginSuccessEvent(Response<User> response) {
        super(response);
    }
}
