package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.State;

import java.util.List;

/**
 * Success wrapper for calls returning a list of State entries.
 */
public class ResponseCallbackStateList extends SuccessResponse<List<State>> {

    public ResponseCallbackStateList(b.l<List<State>> response) {
        super(response);
    }
}
