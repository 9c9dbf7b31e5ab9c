package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.LearningObject;

/**
 * Success wrapper for calls returning a single LearningObject body.
 */
public class ResponseCallbackLearningObject extends SuccessResponse<LearningObject> {

    public ResponseCallbackLearningObject(b.l<LearningObject> response) {
        super(response);
    }
}
