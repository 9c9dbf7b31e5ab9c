package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.LearningObject;

/**
 * Error wrapper for LearningObject calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackLearningObject extends ErrorResponse<LearningObject> {

    public ErrorCallbackLearningObject(b.l<LearningObject> error) {
        super(error);
    }

    public ErrorCallbackLearningObject(Throwable throwable) {
        super(throwable);
    }
}
