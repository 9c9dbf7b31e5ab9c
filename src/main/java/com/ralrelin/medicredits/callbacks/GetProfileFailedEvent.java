/*
 * Failure class for a User call. Several sibling classes carry the same User type, so this class
 * name is what marks the profile fetch.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Error wrapper for the profile User fetch, from a failed response or a thrown exception.
 */
public class GetProfileFailedEvent extends ErrorResponse<User> {

    /**
     * Both constructors forward to ErrorResponse without change.
     */
    public GetProfileFailedEvent(Response<User> response) {
        super(response);
    }

    public GetProfileFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
