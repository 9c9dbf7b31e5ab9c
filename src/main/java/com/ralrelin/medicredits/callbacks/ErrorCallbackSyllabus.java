/*
 * Error type for calls that yield a CourseContent body. Both constructors pass their argument
 * straight to ErrorResponse, and the class holds no fields of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;

import retrofit2.Response;

/**
 * Error wrapper for CourseContent calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackSyllabus extends ErrorResponse<CourseContent> {

    public ErrorCallbackSyllabus(Response<CourseContent> error) {
        super(error);
    }

    public ErrorCallbackSyllabus(Throwable throwable) {
        super(throwable);
    }
}
