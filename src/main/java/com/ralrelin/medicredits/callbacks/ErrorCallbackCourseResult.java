package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseResult;

/**
 * Error wrapper for CourseResult calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackCourseResult extends ErrorResponse<CourseResult> {

    public ErrorCallbackCourseResult(b.l<CourseResult> error) {
        super(error);
    }

    public ErrorCallbackCourseResult(Throwable throwable) {
        super(throwable);
    }
}
