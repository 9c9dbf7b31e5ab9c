package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

import java.util.List;

/**
 * Success handler for a list of Course; the response goes straight to SuccessResponse.
 */
public class DetailListListener extends SuccessResponse<List<Course>> {
    public DetailListListener(b.l<List<Course>> response) {
        super(response);
    }
}
