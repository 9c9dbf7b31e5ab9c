/*
 * Forwards account, licence, notification-settings and course requests to the REST user API, and
 * keeps the stored user id in app preferences. One lazily created instance holds the UserApi taken
 * from ApiManager. Each network method builds a Retrofit call and passes it to the caller's
 * Callback, so results arrive asynchronously and HTTP error statuses reach onResponse rather than
 * onFailure. Only fetchCoursesSync blocks and returns the Response directly, and the two
 * preference methods need a Context to reach AppPreferences.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.content.Context;

import retrofit2.Callback;
import retrofit2.Response;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.UserApi;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.FacebookLink;
import com.zalvivan.nmlearningcore.bo.FacebookLoginRequest;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.bo.LicenceInfo;
import com.zalvivan.nmlearningcore.bo.NewPasswordRequest;
import com.zalvivan.nmlearningcore.bo.NotificationSettings;
import com.zalvivan.nmlearningcore.bo.PasswordChange;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.bo.UserRegistration;

import java.io.IOException;
import java.util.List;

public class ServerGateway {

    private static ServerGateway instance;

    /**
     * Taken once from ApiManager when the singleton is built, so every call made through this
     * gateway uses that same UserApi.
     */
    private final UserApi restApi;

    private ServerGateway() {
        restApi = ApiManager.getInstance().getUserApi();
    }

    /**
     * Creates the gateway on the first call and returns the same instance afterwards; that first
     * call is also when the ApiManager lookup in the constructor happens.
     */
    public static ServerGateway getInstance() {
        if (instance == null) {
            instance = new ServerGateway();
        }
        return instance;
    }

    /*************************************************************/
    /** Network Calls */
    /*************************************************************/

    public void fetchUser(Callback<User> serverCallBack) {
        restApi.getUser().enqueue(serverCallBack);
    }

    public void fetchLicences(Callback<List<Licence>> serverCallback) {
        restApi.getLicences().enqueue(serverCallback);
    }

    public void addLicence(LicenceInfo licenceInfo, Callback<StatusResponse> serverCallback) {
        restApi.addLicence(licenceInfo).enqueue(serverCallback);
    }

    public void createPassword(NewPasswordRequest newPasswordRequest, Callback<StatusResponse> serverCallback) {
        restApi.createPassword(newPasswordRequest).enqueue(serverCallback);
    }

    public void changePassword(PasswordChange passwordChange, Callback<StatusResponse> serverCallback) {
        restApi.changePassword(passwordChange).enqueue(serverCallback);
    }

    public void updateUserProfile(UserRegistration profile, Callback<StatusResponse> serverCallback) {
        restApi.updateUserProfile(profile).enqueue(serverCallback);
    }

    public void updateFacebookLink(FacebookLink params, Callback<StatusResponse> serverCallback) {
        // Sends the FacebookLink through UserApi.updateUser, while linkFacebook below goes through
        // updateAccount, so the two Facebook methods reach different API methods.
        restApi.updateUser(params).enqueue(serverCallback);
    }

    public void linkFacebook(FacebookLoginRequest params, Callback<StatusResponse> serverCallback) {
        restApi.updateAccount(params).enqueue(serverCallback);
    }

    public void updateLicence(int licenceId, LicenceInfo params, Callback<StatusResponse> serverCallback) {
        // licenceId picks the licence to change and params carries its new data.
        restApi.updateLicence(licenceId, params).enqueue(serverCallback);
    }

    public void deleteLicence(int licenceId, Callback<StatusResponse> serverCallback) {
        restApi.deleteLicence(licenceId).enqueue(serverCallback);
    }

    public void resendActivation(Callback<StatusResponse> serverCallback) {
        restApi.resendActivation().enqueue(serverCallback);
    }

    public void fetchSettings(Callback<NotificationSettings> serverCallback) {
        restApi.getUserSettings().enqueue(serverCallback);
    }

    public void updateSettings(NotificationSettings notificationSettings, Callback<StatusResponse> serverCallback) {
        restApi.updateSettings(notificationSettings).enqueue(serverCallback);
    }

    public void fetchCourses(Callback<List<Course>> serverCallback) {
        restApi.getUserCourses().enqueue(serverCallback);
    }

    /**
     * Same request as fetchCourses, but it runs on the calling thread. It blocks until the server
     * answers and returns the Response even for an HTTP error status, so check isSuccessful. It
     * throws IOException when the request cannot complete. On Android it must not be called from
     * the main thread.
     */
    public Response<List<Course>> fetchCoursesSync() throws IOException {
        return restApi.getUserCourses().execute();
    }

    /*************************************************************/
    /** Persistent Store */
    /*************************************************************/

    public String getStoredUserId(Context context) {
        // Reads local preferences only; no network call is made.
        return AppPreferences.getInstance(context).getUserId();
    }

    public void saveUserId(Context context, String userId) {
        AppPreferences.getInstance(context).setUserId(userId);
    }
}
