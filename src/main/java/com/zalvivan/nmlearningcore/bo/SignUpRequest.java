/*
 * Request body that Gson serialises from these private fields by reflection; it has no getters and
 * nothing changes it after construction.
 */
package com.zalvivan.nmlearningcore.bo;

import com.zalvivan.nmlearningcore.bc.rest.adapter.PasswordTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * Sign-up body of PUT client/auth: the new user's names, email and password.
 */
public class SignUpRequest {

    private String firstName;

    private String middleName;

    private String lastName;

    private String email;

    /**
     * Sent as MD5, like the password of LoginRequest.
     */
    @JsonAdapter(PasswordTypeAdapter.class)
    private String password;

    /**
     * Arguments are stored as given, with no checks; the password stays plain here and is
     * transformed only when Gson writes it.
     */
    public SignUpRequest(String firstName, String middleName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }
}
