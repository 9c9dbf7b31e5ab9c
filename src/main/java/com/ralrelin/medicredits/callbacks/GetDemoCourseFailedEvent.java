/*
 * Failure class for a single Course body, as opposed to the List of Course handled by
 * GetCoursesFailedEvent. Both constructors forward to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import retrofit2.Response;

/**
 * Error handler for a single Course, built from a handler or directly from a Throwable.
 */
public class GetDemoCourseFailedEvent extends ErrorResponse<Course> {
    /**
     * The Response is passed on unchanged; the Throwable overload below does likewise.
     */
    public GetDemoCourseFailedEvent(Response<Course> errorCallback) {
        super(errorCallback);
    }

    @SuppressWarnings("unused")
    public GetDemoCourseFailedEvent(Throwable error) {
        super(error);
    }
}
