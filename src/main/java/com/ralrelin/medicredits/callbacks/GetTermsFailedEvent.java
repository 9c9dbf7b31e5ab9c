/*
 * Failure class for a TermsContent call. It is built from a returned Response or a Throwable, and
 * both pass straight to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.TermsContent;

import retrofit2.Response;

/**
 * Error wrapper for TermsContent calls, from a failed response or a thrown exception.
 */
public class GetTermsFailedEvent extends ErrorResponse<TermsContent> {

    /**
     * Neither constructor adds state beyond the superclass.
     */
    public GetTermsFailedEvent(Response<TermsContent> error) {
        super(error);
    }

    public GetTermsFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
