/*
 * Success class for a List of State reply. The constructor forwards the Response unchanged, so the
 * class adds only a type of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.State;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of State entries.
 */
public class GetStatesSuccessEvent extends SuccessResponse<List<State>> {

    public GetStatesSuccessEvent(Response<List<State>> response) {
        super(response);
    }
}
