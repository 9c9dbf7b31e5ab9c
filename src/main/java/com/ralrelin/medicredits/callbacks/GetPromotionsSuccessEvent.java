/*
 * Success class for a List of CourseSummary. It pairs with GetPromotionsFailedEvent, and storage
 * of the Response is left entirely to SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseSummary;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of CourseSummary entries.
 */
public class GetPromotionsSuccessEvent extends SuccessResponse<List<CourseSummary>> {

    public GetPromotionsSuccessEvent(Response<List<CourseSummary>> response) {
        super(response);
    }
}
