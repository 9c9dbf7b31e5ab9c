/*
 * Singleton wrapper for the Facebook login flow. logIn delegates to FacebookLogin. The activity
 * result must later be passed to onActivityResult, which routes it through the shared
 * CallbackManager to the supplied callback.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zalvivan.nmlearningcore.local.FacebookLogin;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class FacebookManager {

    private static FacebookManager instance;
    /**
     * One CallbackManager is shared across all logins, so result handling always goes through the
     * same instance.
     */
    private CallbackManager callbackManager;

    private FacebookManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }

        return instance;
    }

    /**
     * Starts the Facebook login with the given fragment.
     */
    public void logIn(Fragment fragment) {
        FacebookLogin.getInstance().logIn(fragment);
    }

    /**
     * Handles the activity result for the Facebook login flow.
     * Registers the result handler and delivers the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        // Registration must precede onActivityResult, or the result would reach no callback. Each
        // call replaces the previously registered callback.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
