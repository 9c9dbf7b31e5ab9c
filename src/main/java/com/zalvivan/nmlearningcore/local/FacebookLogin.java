/*
 * Starts a Facebook SDK login from a fragment through a lazily created, stateless singleton.
 */
package com.zalvivan.nmlearningcore.local;

import android.support.v4.app.Fragment;

import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * This class hides Facebook login logic in one single place.
 */

public class FacebookLogin {

    private static FacebookLogin instance;

    private FacebookLogin() {
    }

    public static FacebookLogin getInstance() {
        if (instance == null) {
            instance = new FacebookLogin();
        }
        return instance;
    }

    /**
     * Asks for the email and public_profile read permissions, and the result comes back through
     * the given fragment's activity result.
     */
    public void logIn(Fragment fragment) {
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email", "public_profile"));
    }

}
