package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class ErrorCallbackStatusResponseAlt7 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt7(b.l<StatusResponse> error) {
        super(error);
    }

    public ErrorCallbackStatusResponseAlt7(Throwable throwable) {
        super(throwable);
    }
}
