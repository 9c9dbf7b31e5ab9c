package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Success handler fixed to StatusResponse; the listener goes straight to SuccessResponse.
 */
public class AgStandardListener extends SuccessResponse<StatusResponse> {
    public AgStandardListener(b.l<StatusResponse> listener) {
        super(listener);
    }
}
