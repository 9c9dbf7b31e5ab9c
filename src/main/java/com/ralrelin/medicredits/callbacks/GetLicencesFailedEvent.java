/*
 * Failure class for a List of Licence call. LicencesFailedEvent carries the same generic type, so
 * the class name alone separates the two error streams.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for Licence list calls, built from a failed response or a thrown exception.
 */
public class GetLicencesFailedEvent extends ErrorResponse<List<Licence>> {

    /**
     * Both constructors delegate fully to ErrorResponse.
     */
    public GetLicencesFailedEvent(Response<List<Licence>> response) {
        super(response);
    }

    public GetLicencesFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
