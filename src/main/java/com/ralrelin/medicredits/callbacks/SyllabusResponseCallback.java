/*
 * Wraps a Retrofit Response carrying a single CourseContent and forwards it unchanged to
 * SuccessResponse, adding no fields or methods of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;

import retrofit2.Response;

/**
 * Success wrapper for the CourseContent loaded by the course screen, kept separate from
 * ResponseCallbackSyllabus.
 */
public class SyllabusResponseCallback extends SuccessResponse<CourseContent> {

    public SyllabusResponseCallback(Response<CourseContent> response) {
        super(response);
    }
}
