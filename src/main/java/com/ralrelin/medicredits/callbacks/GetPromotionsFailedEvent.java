/*
 * Failure class for calls returning a List of CourseSummary. Both the Response path and the
 * Throwable path delegate fully to ErrorResponse and add no state.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.CourseSummary;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for CourseSummary list calls; accepts either a failed response or a thrown
 * exception.
 */
public class GetPromotionsFailedEvent extends ErrorResponse<List<CourseSummary>> {

    /**
     * The Response is not inspected here; the superclass receives it unchanged.
     */
    public GetPromotionsFailedEvent(Response<List<CourseSummary>> response) {
        super(response);
    }

    public GetPromotionsFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
