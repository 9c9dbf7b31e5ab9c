/*
 * Success type for an AboutContent reply. It exists as a separate class so a handler can match it,
 * and it keeps no state beyond SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.AboutContent;

import retrofit2.Response;

/**
 * Success handler fixed to AboutContent; the response goes straight to SuccessResponse.
 */
public class GetAboutSuccessEvent extends SuccessResponse<AboutContent> {
    public GetAboutSuccessEvent(Response<AboutContent> response) {
        super(response);
    }
}
