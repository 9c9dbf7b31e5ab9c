package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Topic;

import java.util.List;

/**
 * Success wrapper for calls returning a list of Topic entries.
 */
public class ResponseCallbackTopicList extends SuccessResponse<List<Topic>> {

    public ResponseCallbackTopicList(b.l<List<Topic>> response) {
        super(response);
    }
}
