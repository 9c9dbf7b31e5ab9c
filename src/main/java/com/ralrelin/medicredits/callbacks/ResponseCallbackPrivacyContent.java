package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;

/**
 * Success wrapper for calls returning a single PrivacyContent body.
 */
public class ResponseCallbackPrivacyContent extends SuccessResponse<PrivacyContent> {

    public ResponseCallbackPrivacyContent(b.l<PrivacyContent> response) {
        super(response);
    }
}
