package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseResult;

/**
 * Success wrapper for calls returning a single CourseResult body.
 */
public class ResponseCallbackCourseResult extends SuccessResponse<CourseResult> {

    public ResponseCallbackCourseResult(b.l<CourseResult> response) {
        super(response);
    }
}
