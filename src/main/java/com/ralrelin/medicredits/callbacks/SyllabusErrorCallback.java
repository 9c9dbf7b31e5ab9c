/*
 * Represents a failed CourseContent call as an ErrorResponse, from a Retrofit Response or a
 * Throwable; both constructors forward their argument, and the class keeps no state.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;

import retrofit2.Response;

/**
 * Error wrapper for the course screen's CourseContent call, from a failed response or a throwable.
 */
public class SyllabusErrorCallback extends ErrorResponse<CourseContent> {

    public SyllabusErrorCallback(Response<CourseContent> response) {
        super(response);
    }

    public SyllabusErrorCallback(Throwable throwable) {
        super(throwable);
    }
}
