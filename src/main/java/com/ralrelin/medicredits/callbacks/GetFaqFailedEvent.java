/*
 * Failure class for a FaqContent call. Both constructors hand their argument unchanged to
 * ErrorResponse, so the two differ only in their source.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.FaqContent;

import retrofit2.Response;

/**
 * Error handler for FaqContent, built from a handler or directly from a Throwable.
 */
public class GetFaqFailedEvent extends ErrorResponse<FaqContent> {
    /**
     * The Response is stored by ErrorResponse with nothing added.
     */
    public GetFaqFailedEvent(Response<FaqContent> error) {
        super(error);
    }

    @SuppressWarnings("unused")
    public GetFaqFailedEvent(Throwable error) {
        super(error);
    }
}
