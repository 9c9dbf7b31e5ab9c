/*
 * Represents a failed CourseResult call as an ErrorResponse, built from the returned Retrofit
 * Response or from a Throwable, each forwarded unchanged to the superclass.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseResult;

import retrofit2.Response;

/**
 * Error wrapper for CourseResult calls, from a failed response or a thrown exception.
 */
public class SendAnswersFailedEvent extends ErrorResponse<CourseResult> {

    public SendAnswersFailedEvent(Response<CourseResult> error) {
        super(error);
    }

    public SendAnswersFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
