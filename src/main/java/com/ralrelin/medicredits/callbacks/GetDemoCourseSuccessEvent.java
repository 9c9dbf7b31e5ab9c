/*
 * Success class for a single Course reply. The constructor forwards the Response to
 * SuccessResponse, and the class keeps no state of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import retrofit2.Response;

/**
 * Success handler fixed to a single Course; the response goes straight to SuccessResponse.
 */
public class GetDemoCourseSuccessEvent extends SuccessResponse<Course> {
    public GetDemoCourseSuccessEvent(Response<Course> response) {
        super(response);
    }
}
