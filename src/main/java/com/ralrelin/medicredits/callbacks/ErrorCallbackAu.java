package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Error wrapper for User calls, from a failed response or throwable.
 */
public class ErrorCallbackAu extends ErrorResponse<User> {

    public ErrorCallbackAu(Response<User> response) {
        super(response);
    }

    public ErrorCallbackAu(Throwable throwable) {
        super(throwable);
    }
}
