/*
 * Failure class for calls returning a List of StudentCourse. It can be built from the returned
 * Response or from a Throwable, and either is forwarded unchanged.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StudentCourse;

import java.util.List;

import retrofit2.Response;

/**
 * Error handler for a list of StudentCourse, built from a handler or directly from a Throwable.
 */
public class GetChancesFailedEvent extends ErrorResponse<List<StudentCourse>> {
    /**
     * The parameter name does not change the behaviour: the Response goes to ErrorResponse as is.
     */
    public GetChancesFailedEvent(Response<List<StudentCourse>> errorCallback) {
        super(errorCallback);
    }

    @SuppressWarnings("unused")
    public GetChancesFailedEvent(Throwable error) {
        super(error);
    }
}
