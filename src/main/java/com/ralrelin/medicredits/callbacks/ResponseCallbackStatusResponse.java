package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Success wrapper for calls returning a single StatusResponse body.
 */
public class ResponseCallbackStatusResponse extends SuccessResponse<StatusResponse> {

    public ResponseCallbackStatusResponse(b.l<StatusResponse> response) {
        super(response);
    }
}
