package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.TermsContent;

/**
 * Success wrapper for calls returning a single TermsContent body.
 */
public class ResponseCallbackTermsContent extends SuccessResponse<TermsContent> {

    public ResponseCallbackTermsContent(b.l<TermsContent> response) {
        super(response);
    }
}
