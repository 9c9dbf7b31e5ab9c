/*
 * Failure class for calls whose body is a List of Discipline. It is built either from the returned
 * Response or from a Throwable, and both are forwarded unchanged.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Discipline;

import java.util.List;

import retrofit2.Response;

/**
 * Error handler for a list of Discipline, built from a handler or directly from a Throwable.
 */
public class GetDisciplinesFailedEvent extends ErrorResponse<List<Discipline>> {
    /**
     * This constructor, like the Throwable one, adds nothing beyond the ErrorResponse call.
     */
    public GetDisciplinesFailedEvent(Response<List<Discipline>> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public GetDisciplinesFailedEvent(Throwable error) {
        super(error);
    }
}
