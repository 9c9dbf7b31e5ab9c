/*
 * Success class for a List of Course. It shares its payload type with GetCoursesSuccessEvent, and
 * only the separate class keeps the two results apart.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import java.util.List;

import retrofit2.Response;

/**
 * Success handler for a list of Course; the response goes straight to SuccessResponse.
 */
public class GetTopicCoursesSuccessEvent extends SuccessResponse<List<Course>> {
    public GetTopicCoursesSuccessEvent(Response<List<Course>> response) {
        super(response);
    }
}
