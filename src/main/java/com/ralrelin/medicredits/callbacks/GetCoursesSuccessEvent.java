/*
 * Success class for a List of Course. GetTopicCoursesSuccessEvent carries the same generic type,
 * so only the class name keeps the two results apart.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of Course entries.
 */
public class GetCoursesSuccessEvent extends SuccessResponse<List<Course>> {

    public GetCoursesSuccessEvent(Response<List<Course>> response) {
        super(response);
    }
}
