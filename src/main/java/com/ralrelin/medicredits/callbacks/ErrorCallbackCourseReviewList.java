package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseReview;

import java.util.List;

/**
 * Error wrapper for CourseReview list calls, built from a failed response or a throwable.
 */
public class ErrorCallbackCourseReviewList extends ErrorResponse<List<CourseReview>> {

    public ErrorCallbackCourseReviewList(b.l<List<CourseReview>> error) {
        super(error);
    }

    public ErrorCallbackCourseReviewList(Throwable throwable) {
        super(throwable);
    }
}
