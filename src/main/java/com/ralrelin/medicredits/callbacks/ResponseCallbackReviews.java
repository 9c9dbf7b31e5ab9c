/*
 * Wraps a Retrofit Response whose body is a list of CourseReview entries; the constructor forwards
 * it unchanged to SuccessResponse, and the class adds no fields or methods.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseReview;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of CourseReview entries.
 */
public class ResponseCallbackReviews extends SuccessResponse<List<CourseReview>> {

    public ResponseCallbackReviews(Response<List<CourseReview>> response) {
        super(response);
    }
}
