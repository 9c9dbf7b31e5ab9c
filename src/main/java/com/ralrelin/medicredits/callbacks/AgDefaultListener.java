package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Success handler fixed to StatusResponse; it adds nothing beyond what SuccessResponse does.
 */
public class AgDefaultListener extends SuccessResponse<StatusResponse> {
    public AgDefaultListener(b.l<StatusResponse> response) {
        super(response);
    }
}
