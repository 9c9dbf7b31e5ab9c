/*
 * Success class for a List of StudentCourse reply. It pairs with GetChancesFailedEvent, which
 * carries the same generic type for the error case.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StudentCourse;

import java.util.List;

import retrofit2.Response;

/**
 * Success handler for a list of StudentCourse; the argument goes straight to SuccessResponse.
 */
public class GetChancesSuccessEvent extends SuccessResponse<List<StudentCourse>> {
    /**
     * The Response argument is handed to SuccessResponse without inspection.
     */
    public GetChancesSuccessEvent(Response<List<StudentCourse>> errorCallback) {
        super(errorCallback);
    }
}
