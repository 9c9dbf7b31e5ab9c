/*
 * Marks a failed StatusResponse call with its own class, so handlers of the other StatusResponse
 * failure classes never receive it.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class AddLicenceFailedEvent extends ErrorResponse<StatusResponse> {

    /**
     * This constructor and the Throwable one both defer fully to ErrorResponse.
     */
    public AddLicenceFailedEvent(Response<StatusResponse> response) {
        super(response);
    }

    public AddLicenceFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
