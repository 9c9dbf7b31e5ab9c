/*
 * Failure class for a User call. Both constructors pass their argument straight to ErrorResponse
 * and store nothing else.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Error wrapper for a login or session check, from a failed response or a thrown exception.
 */
public class LoginFailedEvent extends ErrorResponse<User> {

    /**
     * The Throwable overload below behaves the same way apart from its source.
     */
    public LoginFailedEvent(Response<User> response) {
        super(response);
    }

    public LoginFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
