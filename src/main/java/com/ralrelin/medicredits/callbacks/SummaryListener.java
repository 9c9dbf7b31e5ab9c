package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.FaqContent;

import retrofit2.Response;

/**
 * Success handler fixed to FaqContent; the response goes straight to SuccessResponse.
 */
public class SummaryListener extends SuccessResponse<FaqContent> {
    public SummaryListener(Response<FaqContent> response) {
        super(response);
    }
}
