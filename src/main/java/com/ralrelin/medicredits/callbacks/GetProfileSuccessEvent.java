/*
 * Success class carrying a User. LoginSuccessEvent, ProfileSuccessEvent and two more siblings
 * share that body type and differ only by class.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Success wrapper for the profile User fetched by the contact and profile screens.
 */
public class GetProfileSuccessEvent extends SuccessResponse<User> {

    public GetProfileSuccessEvent(Response<User> response) {
        super(response);
    }
}
