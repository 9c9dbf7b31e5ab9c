/*
 * Builds an ErrorResponse for a failed StatusResponse call from a Retrofit Response or a
 * Throwable; both constructors forward their argument unchanged and add no state.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StatusResponse;

import retrofit2.Response;

/**
 * Separate StatusResponse error wrapper, built from a failed response or a thrown exception.
 */
public class SendReportAProblemFailedEvent extends ErrorResponse<StatusResponse> {

    public SendReportAProblemFailedEvent(Response<StatusResponse> error) {
        super(error);
    }

    public SendReportAProblemFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
