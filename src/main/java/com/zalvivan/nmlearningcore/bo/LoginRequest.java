/*
 * Builds a login request body either from email and password or from a Facebook token alone.
 */
package com.zalvivan.nmlearningcore.bo;

import com.zalvivan.nmlearningcore.bc.rest.adapter.PasswordTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * Contains email, password and facebook-token strings.
 */
public class LoginRequest {

    private String email;

    /**
     * Gson writes this field through PasswordTypeAdapter rather than as a plain string.
     */
    @JsonAdapter(PasswordTypeAdapter.class)
    private String password;

    private String facebookToken;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Leaves email and password null, so only the token is set.
     */
    public LoginRequest(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
