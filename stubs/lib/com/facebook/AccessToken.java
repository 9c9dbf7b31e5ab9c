// Stand-in for com.facebook.AccessToken (Facebook Android SDK); holds only the token string.
package com.facebook;

/**
 * A Facebook access token.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    /** Creates a token holding the given token string. */
    public AccessToken(String token) {
        this.token = token;
    }

    /** Returns the token string. */
    public String getToken() {
        return token;
    }

    /** Returns the token of the signed-in user, or null if none. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets (or clears, with null) the token of the signed-in user. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Only held in memory here; the Facebook SDK also caches the token and broadcasts the
        // change.
        currentAccessToken = accessToken;
    }
}
