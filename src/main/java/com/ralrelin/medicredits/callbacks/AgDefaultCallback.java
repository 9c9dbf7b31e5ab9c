package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Error handler fixed to StatusResponse; it adds nothing beyond what ErrorResponse does.
 */
public class AgDefaultCallback extends ErrorResponse<StatusResponse> {
    public AgDefaultCallback(final b.l<StatusResponse> response) {
        super(response);
    }

}
