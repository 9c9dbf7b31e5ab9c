/*
 * Failure class for calls returning a List of Course. GetCoursesSuccessEvent and
 * GetTopicCoursesSuccessEvent share this payload type, and each has a separate class.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import java.util.List;

import retrofit2.Response;

/**
 * Error handler for a list of Course, built from a handler or directly from a Throwable.
 */
public class GetCoursesFailedEvent extends ErrorResponse<List<Course>> {
    /**
     * Both constructors defer fully to ErrorResponse and add no fields.
     */
    public GetCoursesFailedEvent(Response<List<Course>> error) {
        super(error);
    }

    @SuppressWarnings("unused")
    public GetCoursesFailedEvent(Throwable error) {
        super(error);
    }
}
