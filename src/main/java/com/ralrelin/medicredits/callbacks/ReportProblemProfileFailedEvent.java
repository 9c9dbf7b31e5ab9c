/*
 * Failure class for a User call. Its type alone separates it from the other User error classes.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Error wrapper for User calls, from a failed response or throwable.
 */
public class ReportProblemProfileFailedEvent extends ErrorResponse<User> {

    /**
     * Both constructors forward unchanged to ErrorResponse.
     */
    public ReportProblemProfileFailedEvent(Response<User> response) {
        super(response);
    }

    public ReportProblemProfileFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
