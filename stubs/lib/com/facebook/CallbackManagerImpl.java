// Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK), kept here in com.facebook.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * The callback manager made by {@link CallbackManager.Factory#create()}; it turns the activity
 * result into a login outcome for the callback that {@link LoginManager} registered.
 */
public final class CallbackManagerImpl implements CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    CallbackManagerImpl() {
    }

    /** Sets the callback that gets login outcomes, replacing any earlier one. */
    public synchronized void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Reports success when {@code resultCode} is RESULT_OK and {@code data} carries
     * {@link LoginManager#EXTRA_ACCESS_TOKEN}; the token also becomes the current access token.
     * Any other result is reported as a cancel.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = loginCallback;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        // Always true, and requestCode is ignored; the SDK's manager dispatches by request code,
        // returns false when none is registered, and reports login errors as errors rather than
        // cancels.
        return true;
    }
}
