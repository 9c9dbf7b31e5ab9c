package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Topic;

import java.util.List;

/**
 * Error wrapper for Topic list calls, from a failed response or a thrown exception.
 */
public class ErrorCallbackTopicList extends ErrorResponse<List<Topic>> {

    public ErrorCallbackTopicList(b.l<List<Topic>> error) {
        super(error);
    }

    public ErrorCallbackTopicList(Throwable throwable) {
        super(throwable);
    }
}
