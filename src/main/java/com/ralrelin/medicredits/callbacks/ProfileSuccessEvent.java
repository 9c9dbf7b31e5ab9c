/*
 * Success class for a User reply. The Response goes unchanged to SuccessResponse, and the class
 * holds nothing of its own.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Success wrapper for the User fetched before an exam, kept separate from GetProfileSuccessEvent.
 */
public class ProfileSuccessEvent extends SuccessResponse<User> {

    public ProfileSuccessEvent(Response<User> response) {
        super(response);
    }
}
