package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

/**
 * Success wrapper for calls returning a single User body.
 */
public class ResponseCallbackUser extends SuccessResponse<User> {

    public ResponseCallbackUser(b.l<User> response) {
        super(response);
    }
}
