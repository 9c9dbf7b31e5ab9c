package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import retrofit2.Response;

/**
 * Error handler for a single Course, built from a handler or directly from a Throwable.
 */
public class DetailErrorCallback extends ErrorResponse<Course> {
    public DetailErrorCallback(Response<Course> errorCallback) {
        super(errorCallback);
    }

    @SuppressWarnings("unused")
    public DetailErrorCallback(Throwable error) {
        super(error);
    }
}
