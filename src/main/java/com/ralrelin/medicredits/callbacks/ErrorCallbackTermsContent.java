package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.TermsContent;

/**
 * Error wrapper for TermsContent calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackTermsContent extends ErrorResponse<TermsContent> {

    public ErrorCallbackTermsContent(b.l<TermsContent> error) {
        super(error);
    }

    public ErrorCallbackTermsContent(Throwable throwable) {
        super(throwable);
    }
}
