package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackStatusResponseAlt2 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt2(b.l<StatusResponse> response) {
        super(response);
    }

    public ErrorCallbackStatusResponseAlt2(Throwable throwable) {
        super(throwable);
    }
}
