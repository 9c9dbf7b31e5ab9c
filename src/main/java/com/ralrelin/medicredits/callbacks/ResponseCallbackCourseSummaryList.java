package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseSummary;

import java.util.List;

/**
 * Success wrapper for calls returning a list of CourseSummary entries.
 */
public class ResponseCallbackCourseSummaryList extends SuccessResponse<List<CourseSummary>> {

    public ResponseCallbackCourseSummaryList(b.l<List<CourseSummary>> response) {
        super(response);
    }
}
