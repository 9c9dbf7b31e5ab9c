/*
 * Marks a wrapped Retrofit response as a success. It adds no behavior.
 */
package com.zalvivan.nmlearningcore.bc.rest.response;

import retrofit2.Response;

public class SuccessResponse<T> extends ResponseWrapper<T> {
    public SuccessResponse(Response<T> response) {
        super(response);
    }
}
