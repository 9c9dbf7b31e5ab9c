package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Course;

/**
 * Success handler fixed to a single Course; the response goes straight to SuccessResponse.
 */
public class DetailListener extends SuccessResponse<Course> {
    public DetailListener(b.l<Course> response) {
        super(response);
    }
}
