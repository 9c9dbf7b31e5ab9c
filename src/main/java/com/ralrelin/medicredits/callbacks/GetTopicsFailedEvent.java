/*
 * Failure class for calls returning a List of Topic. Both constructors hand their argument
 * unchanged to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Topic;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for Topic list calls, from a failed response or a thrown exception.
 */
public class GetTopicsFailedEvent extends ErrorResponse<List<Topic>> {

    /**
     * The Response form and the Throwable form differ only in their source.
     */
    public GetTopicsFailedEvent(Response<List<Topic>> error) {
        super(error);
    }

    public GetTopicsFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
