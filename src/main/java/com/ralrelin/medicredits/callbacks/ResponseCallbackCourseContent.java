package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;

/**
 * Success wrapper for calls returning a single CourseContent body.
 */
public class ResponseCallbackCourseContent extends SuccessResponse<CourseContent> {

    public ResponseCallbackCourseContent(b.l<CourseContent> response) {
        super(response);
    }
}
