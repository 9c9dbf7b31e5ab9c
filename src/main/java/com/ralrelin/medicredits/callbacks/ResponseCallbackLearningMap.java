package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.LearningMap;

/**
 * Success wrapper for calls returning a single LearningMap body.
 */
public class ResponseCallbackLearningMap extends SuccessResponse<LearningMap> {

    public ResponseCallbackLearningMap(b.l<LearningMap> response) {
        super(response);
    }
}
