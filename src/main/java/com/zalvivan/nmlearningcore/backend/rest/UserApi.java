/*
 * Declares Retrofit calls for the signed-in user's profile, password, licences, notification
 * settings and courses.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import com.zalvivan.nmlearningcore.bo.NotificationSettings;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.FacebookLink;
import com.zalvivan.nmlearningcore.bo.UserRegistration;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.bo.NewPasswordRequest;
import com.zalvivan.nmlearningcore.bo.FacebookLoginRequest;
import com.zalvivan.nmlearningcore.bo.PasswordChange;
import com.zalvivan.nmlearningcore.bo.LicenceInfo;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.bo.Course;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi {

    /**
     * Fetches the same User type that login and createSession in AuthApi return.
     */
    @GET("client/user")
    Call<User> getUser();

    /**
     * These five calls all POST to client/user, and only the body type differs between them.
     */
    @POST("client/user")
    Call<StatusResponse> updateUser(@Body FacebookLink facebookLink);

    @POST("client/user")
    Call<StatusResponse> updateUserProfile(@Body UserRegistration userProfileData);

    @POST("client/user")
    Call<StatusResponse> createPassword(@Body NewPasswordRequest newPasswordRequest);

    @POST("client/user")
    Call<StatusResponse> changePassword(@Body PasswordChange passwordChange);

    @POST("client/user")
    Call<StatusResponse> updateAccount(@Body FacebookLoginRequest loginRequest);


    /**
     * GET lists licences, and PUT adds one without an id in the path, unlike update and delete.
     */
    @GET("client/user/licence")
    Call<List<Licence>> getLicences();

    @PUT("client/user/licence")
    Call<StatusResponse> addLicence(@Body LicenceInfo licenceInfo);

    /**
     * {licence_id} is the id of one of the user's licences (Licence.getLicenceId).
     */
    @POST("client/user/licence/{licence_id}")
    Call<StatusResponse> updateLicence(@Path("licence_id") int licenceId, @Body LicenceInfo licenceInfo);

    /**
     * Deletes by the same licence id that updateLicence uses, with no body.
     */
    @DELETE("client/user/licence/{licence_id}")
    Call<StatusResponse> deleteLicence(@Path("licence_id") int licenceId);

    /**
     * Settings are read with GET and written back with POST on the same path, using the same
     * NotificationSettings type.
     */
    @GET("client/user/settings")
    Call<NotificationSettings> getUserSettings();

    @POST("client/user/settings")
    Call<StatusResponse> updateSettings(@Body NotificationSettings settings);

    /**
     * Returns the current user's own courses, separate from the catalog calls in CourseApi.
     */
    @GET("client/user/courses")
    Call<List<Course>> getUserCourses();

    /**
     * Takes no argument and sends no body.
     */
    @POST("client/user/resend_activation")
    Call<StatusResponse> resendActivation();

}
