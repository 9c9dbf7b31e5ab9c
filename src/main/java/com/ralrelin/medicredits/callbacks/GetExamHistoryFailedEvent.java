/*
 * Failure class for calls returning a List of ExamResult. The Response form and the Throwable form
 * both delegate fully to ErrorResponse and keep no extra fields.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.ExamResult;

import java.util.List;

import retrofit2.Response;

/**
 * Error handler for a list of ExamResult, built from a handler or directly from a Throwable.
 */
public class GetExamHistoryFailedEvent extends ErrorResponse<List<ExamResult>> {
    /**
     * Forwards the Response unchanged, so any handling of its status or body happens in
     * ErrorResponse.
     */
    public GetExamHistoryFailedEvent(Response<List<ExamResult>> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public GetExamHistoryFailedEvent(Throwable error) {
        super(error);
    }
}
