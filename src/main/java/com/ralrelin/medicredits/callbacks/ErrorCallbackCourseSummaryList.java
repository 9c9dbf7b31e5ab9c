package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseSummary;

import java.util.List;

/**
 * Error wrapper for CourseSummary list calls; accepts either a failed response or a thrown
 * exception.
 */
public class ErrorCallbackCourseSummaryList extends ErrorResponse<List<CourseSummary>> {

    public ErrorCallbackCourseSummaryList(b.l<List<CourseSummary>> response) {
        super(response);
    }

    public ErrorCallbackCourseSummaryList(Throwable throwable) {
        super(throwable);
    }
}
