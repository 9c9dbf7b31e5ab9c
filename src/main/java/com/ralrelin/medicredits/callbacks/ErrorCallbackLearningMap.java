package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.LearningMap;

/**
 * Error wrapper for LearningMap calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackLearningMap extends ErrorResponse<LearningMap> {

    public ErrorCallbackLearningMap(b.l<LearningMap> error) {
        super(error);
    }

    public ErrorCallbackLearningMap(Throwable throwable) {
        super(throwable);
    }
}
