/*
 * Success class for a List of Discipline reply. It pairs with GetDisciplinesFailedEvent, and all
 * storage of the Response is left to SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Discipline;

import java.util.List;

import retrofit2.Response;

/**
 * Success handler for a list of Discipline; the response goes straight to SuccessResponse.
 */
public class GetDisciplinesSuccessEvent extends SuccessResponse<List<Discipline>> {
    /**
     * The Response is not checked here.
     */
    public GetDisciplinesSuccessEvent(Response<List<Discipline>> response) {
        super(response);
    }
}
