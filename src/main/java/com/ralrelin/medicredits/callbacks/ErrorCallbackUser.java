package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

/**
 * Error wrapper for User calls, from a failed response or throwable.
 */
public class ErrorCallbackUser extends ErrorResponse<User> {

    public ErrorCallbackUser(b.l<User> response) {
        super(response);
    }

    public ErrorCallbackUser(Throwable throwable) {
        super(throwable);
    }
}
