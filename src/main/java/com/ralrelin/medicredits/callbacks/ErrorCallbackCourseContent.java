package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;

/**
 * Error wrapper for CourseContent calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackCourseContent extends ErrorResponse<CourseContent> {

    public ErrorCallbackCourseContent(b.l<CourseContent> error) {
        super(error);
    }

    public ErrorCallbackCourseContent(Throwable throwable) {
        super(throwable);
    }
}
