// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK); no real login is started.
package com.facebook.login;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Starts Facebook logins. Here a login only becomes pending; its outcome is whatever result
 * intent is later handed to {@link CallbackManager#onActivityResult}: RESULT_OK with the token
 * string under {@link #EXTRA_ACCESS_TOKEN} is a success, anything else a cancel.
 */
public class LoginManager {

    /** Result-intent extra (a String) holding the access token of a successful login. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";

    private static LoginManager instance;

    /** Permissions of the last requested login; kept only as a record. */
    private List<String> pendingPermissions;

    LoginManager() {
    }

    /** Returns the shared instance. */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Makes {@code callback} receive the login outcomes seen by {@code callbackManager}. */
    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).setLoginCallback(callback);
    }

    /** Records a pending login asking for the given read permissions; nothing is started. */
    public synchronized void logInWithReadPermissions(Fragment fragment,
            Collection<String> permissions) {
        // A null collection throws NullPointerException here, where the SDK takes it as no
        // permissions. No read-permission check is made either, while the SDK throws
        // FacebookException when a publish permission is passed.
        pendingPermissions = Collections.unmodifiableList(new ArrayList<>(permissions));
        Log.d("LoginManager", "Login pending, permissions " + pendingPermissions);
    }
}
