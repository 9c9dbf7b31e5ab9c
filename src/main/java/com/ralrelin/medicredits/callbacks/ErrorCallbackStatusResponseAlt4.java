package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackStatusResponseAlt4 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt4(b.l<StatusResponse> error) {
        super(error);
    }

    public ErrorCallbackStatusResponseAlt4(Throwable throwable) {
        super(throwable);
    }
}
