/*
 * Failure class for an AboutContent call. Both the Response form and the Throwable form delegate
 * fully to ErrorResponse, so the two differ only in their source.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.AboutContent;

import retrofit2.Response;

/**
 * Error handler for AboutContent, built from a handler or directly from a Throwable.
 */
public class GetAboutFailedEvent extends ErrorResponse<AboutContent> {
    /**
     * The Response is stored by ErrorResponse; this class adds nothing to it.
     */
    public GetAboutFailedEvent(Response<AboutContent> error) {
        super(error);
    }

    @SuppressWarnings("unused")
    public GetAboutFailedEvent(Throwable error) {
        super(error);
    }
}
