package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import java.util.List;

/**
 * Success wrapper for calls returning a list of Course entries.
 */
public class ResponseCallbackCourseList extends SuccessResponse<List<Course>> {

    public ResponseCallbackCourseList(b.l<List<Course>> response) {
        super(response);
    }
}
