/*
 * Success class carrying a User body. Unlike most of its siblings it is meant to be subclassed,
 * and it adds no state over SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Response;

/**
 * Success wrapper for a login or session check returning the User. Not final, because manual logins
 * post a subclass.
 */
public class LoginSuccessEvent extends SuccessResponse<User> {

    public LoginSuccessEvent(Response<User> response) {
        super(response);
    }
}
