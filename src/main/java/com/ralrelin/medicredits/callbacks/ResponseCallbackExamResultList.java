package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.ExamResult;

import java.util.List;

/**
 * Success wrapper for calls returning a list of ExamResult items.
 */
public class ResponseCallbackExamResultList extends SuccessResponse<List<ExamResult>> {

    public ResponseCallbackExamResultList(b.l<List<ExamResult>> response) {
        super(response);
    }
}
