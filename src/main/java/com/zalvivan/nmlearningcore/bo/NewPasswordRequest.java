/*
 * Builds a request body that carries a new password.
 */
package com.zalvivan.nmlearningcore.bo;

import com.zalvivan.nmlearningcore.bc.rest.adapter.PasswordTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * Contains a new password string
 */
public class NewPasswordRequest {

    /**
     * Gson writes this field through PasswordTypeAdapter instead of as a plain string.
     */
    @JsonAdapter(PasswordTypeAdapter.class)
    private String newPassword;

    public NewPasswordRequest(String newPassword) {
        this.newPassword = newPassword;
    }
}
