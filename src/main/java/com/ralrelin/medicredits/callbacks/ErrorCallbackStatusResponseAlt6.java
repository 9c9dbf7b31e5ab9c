package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackStatusResponseAlt6 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt6(b.l<StatusResponse> response) {
        super(response);
    }

    public ErrorCallbackStatusResponseAlt6(Throwable throwable) {
        super(throwable);
    }
}
