/*
 * Success class for a single LearningObject body. It pairs with GetLearningObjectiveFailedEvent
 * and leaves all state to SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.LearningObject;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a single LearningObject body.
 */
public class GetLearningObjectiveSuccessEvent extends SuccessResponse<LearningObject> {

    public GetLearningObjectiveSuccessEvent(Response<LearningObject> response) {
        super(response);
    }
}
