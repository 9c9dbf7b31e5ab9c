package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.FaqContent;

/**
 * Error handler for FaqContent, built from a handler or directly from a Throwable.
 */
public class SummaryErrorCallback extends ErrorResponse<FaqContent> {
    public SummaryErrorCallback(b.l<FaqContent> error) {
        super(error);
    }

    @SuppressWarnings("unused")
    public SummaryErrorCallback(Throwable error) {
        super(error);
    }
}
