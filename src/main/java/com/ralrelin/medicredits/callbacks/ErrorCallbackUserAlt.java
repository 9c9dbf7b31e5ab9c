package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

/**
 * Second error wrapper for User calls, from a failed response or throwable.
 */
public class ErrorCallbackUserAlt extends ErrorResponse<User> {

    public ErrorCallbackUserAlt(b.l<User> error) {
        super(error);
    }

    public ErrorCallbackUserAlt(Throwable throwable) {
        super(throwable);
    }
}
