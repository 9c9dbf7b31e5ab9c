/*
 * Success class for a TermsContent reply. The Response goes directly to SuccessResponse, and this
 * class stores nothing else.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.TermsContent;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single TermsContent body.
 */
public class GetTermsSuccessEvent extends SuccessResponse<TermsContent> {

    public GetTermsSuccessEvent(Response<TermsContent> response) {
        super(response);
    }
}
