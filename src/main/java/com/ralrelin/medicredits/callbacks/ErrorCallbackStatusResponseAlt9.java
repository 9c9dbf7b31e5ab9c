package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * StatusResponse error wrapper with no Throwable constructor; only failed responses are accepted.
 */
public class ErrorCallbackStatusResponseAlt9 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt9(b.l<StatusResponse> response) {
        super(response);
    }
}
