package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackStatusResponseAlt5 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt5(b.l<StatusResponse> response) {
        super(response);
    }

    public ErrorCallbackStatusResponseAlt5(Throwable throwable) {
        super(throwable);
    }
}
