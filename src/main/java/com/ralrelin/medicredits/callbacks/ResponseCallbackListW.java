package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseSummary;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of CourseSummary entries.
 */
public class ResponseCallbackListW extends SuccessResponse<List<CourseSummary>> {

    public ResponseCallbackListW(Response<List<CourseSummary>> response) {
        super(response);
    }
}
