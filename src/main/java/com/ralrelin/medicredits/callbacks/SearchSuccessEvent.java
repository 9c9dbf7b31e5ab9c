/*
 * Wraps a successful Retrofit Response carrying a CourseCatalog; the constructor passes it
 * straight to SuccessResponse, and no other state is kept.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;

import retrofit2.Response;

/**
 * Success handler fixed to CourseCatalog; the response goes straight to SuccessResponse.
 */
public class SearchSuccessEvent extends SuccessResponse<CourseCatalog> {

    public SearchSuccessEvent(Response<CourseCatalog> response) {
        super(response);
    }
}
