package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.User;

/**
 * Second success wrapper for calls returning a single User body.
 */
public class ResponseCallbackUserAlt extends SuccessResponse<User> {

    public ResponseCallbackUserAlt(b.l<User> response) {
        super(response);
    }
}
