/*
 * Represents a failed LearningMap call as an ErrorResponse, from the Retrofit Response or a
 * Throwable; each constructor forwards its argument unchanged and stores nothing.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.LearningMap;

import retrofit2.Response;

/**
 * Error wrapper for LearningMap calls, from a failed response or a thrown exception.
 */
public class TestDataFailedEvent extends ErrorResponse<LearningMap> {

    public TestDataFailedEvent(Response<LearningMap> error) {
        super(error);
    }

    public TestDataFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
