package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.StudentCourse;

import java.util.List;

import retrofit2.Response;

/**
 * Error handler for a list of StudentCourse, built from a handler or directly from a Throwable.
 */
public class ItemListErrorCallback extends ErrorResponse<List<StudentCourse>> {
    public ItemListErrorCallback(Response<List<StudentCourse>> errorCallback) {
        super(errorCallback);
    }

    @SuppressWarnings("unused")
    public ItemListErrorCallback(Throwable error) {
        super(error);
    }
}
