package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackAgAlt4 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackAgAlt4(Response<StatusResponse> error) {
        super(error);
    }

    public ErrorCallbackAgAlt4(Throwable throwable) {
        super(throwable);
    }
}
