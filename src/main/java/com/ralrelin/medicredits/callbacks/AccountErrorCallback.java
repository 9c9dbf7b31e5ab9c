package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;

import retrofit2.Response;

/**
 * Error handler for CourseCatalog, built from a handler or directly from a Throwable.
 */
public class AccountErrorCallback extends ErrorResponse<CourseCatalog> {

    public AccountErrorCallback(Response<CourseCatalog> response) {
        super(response);
    }

    @SuppressWarnings("unused")
    public AccountErrorCallback(Throwable error) {
        super(error);
    }
}
