package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * StatusResponse error wrapper with no Throwable constructor; only failed responses are accepted.
 */
public class ErrorCallbackStatusResponseAlt1 extends ErrorResponse<StatusResponse> {

    public ErrorCallbackStatusResponseAlt1(b.l<StatusResponse> response) {
        super(response);
    }
}
