package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.StudentCourse;

import java.util.List;

/**
 * Success handler for a list of StudentCourse; the argument goes straight to SuccessResponse.
 */
public class ItemListListener extends SuccessResponse<List<StudentCourse>> {
    public ItemListListener(b.l<List<StudentCourse>> errorCallback) {
        super(errorCallback);
    }
}
