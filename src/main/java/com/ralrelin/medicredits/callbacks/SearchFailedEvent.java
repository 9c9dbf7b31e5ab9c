/*
 * Represents a failed CourseCatalog call as an ErrorResponse, built from the Retrofit Response or
 * from a Throwable; each constructor simply forwards its argument to the superclass.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;

import retrofit2.Response;

/**
 * Error handler for CourseCatalog, built from a handler or directly from a Throwable.
 */
public class SearchFailedEvent extends ErrorResponse<CourseCatalog> {

    public SearchFailedEvent(Response<CourseCatalog> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public SearchFailedEvent(Throwable error) {
        super(error);
    }
}
