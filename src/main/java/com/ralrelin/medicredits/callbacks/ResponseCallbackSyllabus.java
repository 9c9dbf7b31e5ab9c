/*
 * Wraps a Retrofit Response carrying one CourseContent body and forwards it unchanged to
 * SuccessResponse; the class itself holds no state and adds no behaviour of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single CourseContent body.
 */
public class ResponseCallbackSyllabus extends SuccessResponse<CourseContent> {

    public ResponseCallbackSyllabus(Response<CourseContent> response) {
        super(response);
    }
}
