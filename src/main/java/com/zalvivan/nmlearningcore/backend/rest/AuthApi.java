/*
 * Declares the Retrofit calls for session handling against the client/auth endpoints. Each returns
 * a Call that the caller executes or enqueues.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.bo.EmailRequest;
import com.zalvivan.nmlearningcore.bo.SignUpRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AuthApi {

    /**
     * Same POST as login, but without a body.
     */
    @POST("client/auth")
    Call<User> createSession();

    @POST("client/auth")
    Call<User> login(@Body LoginRequest loginRequest);

    /**
     * Posts the EmailRequest body to the password_reset sub-path.
     */
    @POST("client/auth/password_reset")
    Call<StatusResponse> requestPasswordReset(@Body EmailRequest emailRequest);

    /**
     * PUT on the same path registers a new user, and DELETE on it logs out.
     */
    @PUT("client/auth")
    Call<StatusResponse> register(@Body SignUpRequest registration);

    @DELETE("client/auth")
    Call<StatusResponse> logout();

}
