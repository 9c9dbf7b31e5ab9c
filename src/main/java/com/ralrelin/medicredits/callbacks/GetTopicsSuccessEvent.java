/*
 * Success class for a List of Topic reply. It pairs with GetTopicsFailedEvent and adds nothing
 * beyond a distinct type over SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Topic;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of Topic entries.
 */
public class GetTopicsSuccessEvent extends SuccessResponse<List<Topic>> {

    public GetTopicsSuccessEvent(Response<List<Topic>> response) {
        super(response);
    }
}
