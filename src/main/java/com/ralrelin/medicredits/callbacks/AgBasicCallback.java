package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Error handler fixed to StatusResponse; the listener goes straight to ErrorResponse.
 */
public class AgBasicCallback extends ErrorResponse<StatusResponse> {
    public AgBasicCallback(b.l<StatusResponse> listener) {
        super(listener);
    }
}
