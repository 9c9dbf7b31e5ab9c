/*
 * Failure class for a User call, distinct from the other User error classes. Both constructors
 * defer to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Second error wrapper for User calls, from a failed response or throwable.
 */
public class RegistrationLoginFailedEvent extends ErrorResponse<User> {

    /**
     * The Response and Throwable forms differ only in their source.
     */
    public RegistrationLoginFailedEvent(Response<User> error) {
        super(error);
    }

    public RegistrationLoginFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
