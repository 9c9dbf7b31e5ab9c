/*
 * Success class for a PrivacyContent reply. The constructor hands the Response to SuccessResponse,
 * and the class holds nothing of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single PrivacyContent body.
 */
public class GetPrivacySuccessEvent extends SuccessResponse<PrivacyContent> {

    public GetPrivacySuccessEvent(Response<PrivacyContent> response) {
        super(response);
    }
}
