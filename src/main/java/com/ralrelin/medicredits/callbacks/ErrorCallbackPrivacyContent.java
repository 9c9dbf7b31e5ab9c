package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;

/**
 * Error wrapper for PrivacyContent calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackPrivacyContent extends ErrorResponse<PrivacyContent> {

    public ErrorCallbackPrivacyContent(b.l<PrivacyContent> error) {
        super(error);
    }

    public ErrorCallbackPrivacyContent(Throwable throwable) {
        super(throwable);
    }
}
