/*
 * Wraps a Facebook token as a request body.
 */
package com.zalvivan.nmlearningcore.bo;

public class FacebookLoginRequest {
    private String facebookToken;

    public FacebookLoginRequest(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
