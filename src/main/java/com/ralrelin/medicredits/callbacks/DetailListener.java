package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import retrofit2.Response;

/**
 * Success handler fixed to a single Course; the response goes straight to SuccessResponse.
 */
public class DetailListener extends SuccessResponse<Course> {
    public DetailListener(Response<Course> response) {
        super(response);
    }
}
