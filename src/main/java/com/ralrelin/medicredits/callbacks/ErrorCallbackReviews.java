/*
 * Error type for calls whose body is a List of CourseReview. It accepts either the Response that
 * came back or a Throwable raised in its place.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseReview;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for CourseReview list calls, built from a failed response or a throwable.
 */
public class ErrorCallbackReviews extends ErrorResponse<List<CourseReview>> {

    /**
     * Neither constructor checks its argument; each passes it to ErrorResponse unchanged.
     */
    public ErrorCallbackReviews(Response<List<CourseReview>> error) {
        super(error);
    }

    public ErrorCallbackReviews(Throwable throwable) {
        super(throwable);
    }
}
