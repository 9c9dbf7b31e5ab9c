/*
 * Failure class for a List of State call. Either a Response or a Throwable builds it, and each
 * goes straight to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.State;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for State list calls, from a failed response or a thrown exception.
 */
public class GetStatesFailedEvent extends ErrorResponse<List<State>> {

    /**
     * This constructor and the Throwable overload add no fields.
     */
    public GetStatesFailedEvent(Response<List<State>> response) {
        super(response);
    }

    public GetStatesFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
