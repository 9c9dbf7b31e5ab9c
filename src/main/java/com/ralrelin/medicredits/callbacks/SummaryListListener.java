package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Discipline;

import java.util.List;

import retrofit2.Response;

/**
 * Success handler for a list of Discipline; the response goes straight to SuccessResponse.
 */
public class SummaryListListener extends SuccessResponse<List<Discipline>> {
    public SummaryListListener(Response<List<Discipline>> response) {
        super(response);
    }
}
