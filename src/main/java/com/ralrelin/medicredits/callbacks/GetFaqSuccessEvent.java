/*
 * Success class for a FaqContent reply. The constructor passes the Response straight through to
 * SuccessResponse and stores nothing else.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.FaqContent;

import retrofit2.Response;

/**
 * Success handler fixed to FaqContent; the response goes straight to SuccessResponse.
 */
public class GetFaqSuccessEvent extends SuccessResponse<FaqContent> {
    public GetFaqSuccessEvent(Response<FaqContent> response) {
        super(response);
    }
}
