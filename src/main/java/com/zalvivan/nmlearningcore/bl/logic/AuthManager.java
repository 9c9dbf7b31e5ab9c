/*
 * Lazily created singleton that forwards authentication actions to the AuthApi Retrofit interface.
 * Each method builds the request body where needed and enqueues the call, so results arrive
 * asynchronously on the given callback.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.content.Context;

import com.zalvivan.nmlearningcore.backend.rest.AuthApi;
import com.zalvivan.nmlearningcore.bo.SignUpRequest;
import com.zalvivan.nmlearningcore.bo.EmailRequest;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.User;

import retrofit2.Callback;

public class AuthManager {

    private static AuthManager instance;
    private AuthApi api;

    /**
     * Captures AuthApi once, so ApiManager must be built before the first getInstance call.
     */
    private AuthManager() {
        api = ApiManager.getInstance().getAuthApi();
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }

        return instance;
    }

    /**
     * Uses the createSession endpoint, and its User result is delivered to the callback.
     */
    public void fetchCurrentUser(Callback<User> callback) {
        api.createSession().enqueue(callback);
    }

    public void login(String loginName, String password, Callback<User> callback) {
        api.login(new LoginRequest(loginName, password)).enqueue(callback);
    }

    /**
     * Uses the same login endpoint as password login, with the request body built from the access
     * token alone.
     */
    public void loginWithFacebook(String accessToken, Callback<User> callback) {
        api.login(new LoginRequest(accessToken)).enqueue(callback);
    }

    /**
     * The context parameter is not used. Only the logout call is enqueued.
     */
    public void logout(Context context, Callback<StatusResponse> callback) {
        api.logout().enqueue(callback);
    }

    public void register(SignUpRequest user, Callback<StatusResponse> callback) {
        api.register(user).enqueue(callback);
    }

    public void requestPasswordReset(EmailRequest emailParams, Callback<StatusResponse> callback) {
        api.requestPasswordReset(emailParams).enqueue(callback);
    }


}
