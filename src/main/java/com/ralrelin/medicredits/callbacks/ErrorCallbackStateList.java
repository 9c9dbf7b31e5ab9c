package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.State;

import java.util.List;

/**
 * Error wrapper for State list calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackStateList extends ErrorResponse<List<State>> {

    public ErrorCallbackStateList(b.l<List<State>> response) {
        super(response);
    }

    public ErrorCallbackStateList(Throwable throwable) {
        super(throwable);
    }
}
