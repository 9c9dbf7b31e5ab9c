/*
 * Failure class for a LearningObject call. It is built from either a Response or a Throwable, and
 * both paths go directly to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.LearningObject;

import retrofit2.Response;

/**
 * Error wrapper for LearningObject calls, from a failed response or a thrown exception.
 */
public class GetLearningObjectiveFailedEvent extends ErrorResponse<LearningObject> {

    /**
     * Neither constructor adds fields or checks its argument.
     */
    public GetLearningObjectiveFailedEvent(Response<LearningObject> error) {
        super(error);
    }

    public GetLearningObjectiveFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
