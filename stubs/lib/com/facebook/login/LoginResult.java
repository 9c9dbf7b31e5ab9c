// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful login.
 */
public class LoginResult {

    /**
     * The SDK's result also carries the recently granted and denied permission sets; this stub
     * keeps only the token.
     */
    private final AccessToken accessToken;

    /** Creates a result holding the given token. */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Returns the token granted by the login. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
