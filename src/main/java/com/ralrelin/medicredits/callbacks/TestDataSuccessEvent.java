/*
 * Wraps a Retrofit Response carrying one LearningMap and forwards it unchanged to SuccessResponse,
 * adding no state or behaviour of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.LearningMap;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single LearningMap body.
 */
public class TestDataSuccessEvent extends SuccessResponse<LearningMap> {

    public TestDataSuccessEvent(Response<LearningMap> response) {
        super(response);
    }
}
