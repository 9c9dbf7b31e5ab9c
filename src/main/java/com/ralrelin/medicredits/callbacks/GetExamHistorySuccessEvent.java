/*
 * Success class for a List of ExamResult reply. It pairs with GetExamHistoryFailedEvent and adds
 * only a distinct type on top of SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.ExamResult;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of ExamResult items.
 */
public class GetExamHistorySuccessEvent extends SuccessResponse<List<ExamResult>> {

    public GetExamHistorySuccessEvent(Response<List<ExamResult>> response) {
        super(response);
    }
}
