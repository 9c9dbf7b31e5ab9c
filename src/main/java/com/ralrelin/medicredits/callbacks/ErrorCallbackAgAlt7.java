package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackAgAlt7 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackAgAlt7(Response<StatusResponse> error) {
        super(error);
    }

    public ErrorCallbackAgAlt7(Throwable throwable) {
        super(throwable);
    }
}
