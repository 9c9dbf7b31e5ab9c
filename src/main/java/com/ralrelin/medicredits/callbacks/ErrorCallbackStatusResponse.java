package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Error wrapper for StatusResponse calls, built from a failed response or a throwable.
 */
public class ErrorCallbackStatusResponse extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponse(b.l<StatusResponse> error) {
        super(error);
    }

    public ErrorCallbackStatusResponse(Throwable throwable) {
        super(throwable);
    }
}
