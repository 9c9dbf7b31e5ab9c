/*
 * Failure class for calls whose body is a List of LicenceType. Either a Response or a Throwable
 * can build it, and each is forwarded unchanged.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.LicenceType;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for LicenceType list calls, built from a failed response or a thrown exception.
 */
public class GetLicenceTypesFailedEvent extends ErrorResponse<List<LicenceType>> {

    /**
     * This constructor, like its Throwable counterpart, adds nothing beyond the superclass call.
     */
    public GetLicenceTypesFailedEvent(Response<List<LicenceType>> response) {
        super(response);
    }

    public GetLicenceTypesFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
