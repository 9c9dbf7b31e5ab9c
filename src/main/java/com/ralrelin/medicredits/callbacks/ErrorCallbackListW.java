package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseSummary;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for CourseSummary list calls; accepts either a failed response or a thrown
 * exception.
 */
public class ErrorCallbackListW extends ErrorResponse<List<CourseSummary>> {

    public ErrorCallbackListW(Response<List<CourseSummary>> response) {
        super(response);
    }

    public ErrorCallbackListW(Throwable throwable) {
        super(throwable);
    }
}
