/*
 * Failure class for a User call, separate from the GetProfile, Login and other User failure
 * classes, which share the same body type.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Error wrapper for the pre-exam User fetch, from a failed response or a thrown exception.
 */
public class ProfileFailedEvent extends ErrorResponse<User> {

    /**
     * Both constructors go straight to ErrorResponse.
     */
    public ProfileFailedEvent(Response<User> response) {
        super(response);
    }

    public ProfileFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
