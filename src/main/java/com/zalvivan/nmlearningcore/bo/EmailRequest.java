package com.zalvivan.nmlearningcore.bo;

/**
 * Contains an email string for requests
 */
public class EmailRequest {
    private String email;

    /**
     * The email is stored exactly as given, including null.
     */
    public EmailRequest(String email) {
        this.email = email;
    }

}
