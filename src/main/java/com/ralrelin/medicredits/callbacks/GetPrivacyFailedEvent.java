/*
 * Failure class for a PrivacyContent call. It can be built from the returned Response or from a
 * Throwable, and both are forwarded unchanged.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;

import retrofit2.Response;

/**
 * Error wrapper for PrivacyContent calls, from a failed response or a thrown exception.
 */
public class GetPrivacyFailedEvent extends ErrorResponse<PrivacyContent> {

    /**
     * The Response goes to ErrorResponse as is, with no extra fields stored.
     */
    public GetPrivacyFailedEvent(Response<PrivacyContent> error) {
        super(error);
    }

    public GetPrivacyFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
