package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

/**
 * Success wrapper for another StatusResponse call, kept separate by type.
 */
public class ResponseCallbackStatusResponseAlt3 extends SuccessResponse<StatusResponse> {

    public ResponseCallbackStatusResponseAlt3(b.l<StatusResponse> response) {
        super(response);
    }
}
