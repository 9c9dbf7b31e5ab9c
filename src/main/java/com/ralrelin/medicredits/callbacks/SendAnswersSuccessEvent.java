/*
 * Wraps a Retrofit Response carrying a CourseResult and hands it unchanged to SuccessResponse; the
 * class adds no state of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseResult;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single CourseResult body.
 */
public class SendAnswersSuccessEvent extends SuccessResponse<CourseResult> {

    public SendAnswersSuccessEvent(Response<CourseResult> response) {
        super(response);
    }
}
