/*
 * Carries an old and a new password. @JsonAdapter makes Gson route both fields through
 * PasswordTypeAdapter, so their JSON form is set by that adapter and not by this class.
 */
package com.zalvivan.nmlearningcore.bo;

import com.zalvivan.nmlearningcore.bc.rest.adapter.PasswordTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

public class PasswordChange {

    @JsonAdapter(PasswordTypeAdapter.class)
    private String oldPassword;

    @JsonAdapter(PasswordTypeAdapter.class)
    private String newPassword;

    public PasswordChange(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

}
