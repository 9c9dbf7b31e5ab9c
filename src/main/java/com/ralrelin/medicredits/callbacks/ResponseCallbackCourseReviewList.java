package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseReview;

import java.util.List;

/**
 * Success wrapper for calls returning a list of CourseReview entries.
 */
public class ResponseCallbackCourseReviewList extends SuccessResponse<List<CourseReview>> {

    public ResponseCallbackCourseReviewList(b.l<List<CourseReview>> response) {
        super(response);
    }
}
