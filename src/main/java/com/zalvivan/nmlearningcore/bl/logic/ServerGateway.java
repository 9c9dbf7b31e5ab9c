package com.zalvivan.nmlearningcore.bl.logic;

import android.content.Context;

import b.d;
import b.l;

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

/**
 * Entry point for server calls and the stored user id. Each call hands the given callback to the
 * request that restApi builds.
 */
public class ServerGateway {

    /**
     * Created on the first getInstance call and shared after that. The null check takes no lock.
     */
    private static ServerGateway instance;

    private final UserApi restApi;

    private ServerGateway() {
        // The API is read once, here. Later changes in ApiManager do not reach this instance.
        restApi = ApiManager.getInstance().getContentApi();
    }

    public static ServerGateway getInstance() {
        if (instance == null) {
            instance = new ServerGateway();
        }
        return instance;
    }

    /*************************************************************/
    /** Network Calls */
    /*************************************************************/

    public void fetchConfig(d<User> serverCallBack) {
        // None of the callback methods return a value. Results and errors reach the caller only
        // through the callback.
        restApi.getUser().a(serverCallBack);
    }

    public void fetchCourseList(d<List<Licence>> serverCallback) {
        restApi.getLicences().a(serverCallback);
    }

    public void submitRegistration(LicenceInfo registraionParams, d<StatusResponse> serverCallback) {
        restApi.updateLicence(registraionParams).a(serverCallback);
    }

    public void submitFeedback(NewPasswordRequest newPasswordRequest, d<StatusResponse> serverCallback) {
        restApi.signUpUser(newPasswordRequest).a(serverCallback);
    }

    public void submitLearningObjectiveResult(PasswordChange objectiveResult, d<StatusResponse> serverCallback) {
        restApi.registerUser(objectiveResult).a(serverCallback);
    }

    public void submitTaskAnswers(UserRegistration answers, d<StatusResponse> serverCallback) {
        restApi.updateUserProfile(answers).a(serverCallback);
    }

    public void submitSyncItem(FacebookLink params, d<StatusResponse> serverCallback) {
        restApi.updateUser(params).a(serverCallback);
    }

    public void submitHistory(FacebookLoginRequest params, d<StatusResponse> serverCallback) {
        restApi.updateAccount(params).a(serverCallback);
    }

    public void submitLicenceParams(int licenceId, LicenceInfo params, d<StatusResponse> serverCallback) {
        restApi.attachLicence(licenceId, params).a(serverCallback);
    }

    public void fetchLicence(int licenceId, d<StatusResponse> serverCallback) {
        restApi.deleteLicence(licenceId).a(serverCallback);
    }

    public void fetchStatus(d<StatusResponse> serverCallback) {
        restApi.resendActivation().a(serverCallback);
    }

    public void fetchSettings(d<NotificationSettings> serverCallback) {
        restApi.getUserSettings().a(serverCallback);
    }

    public void updateSettings(NotificationSettings notificationSettings, d<StatusResponse> serverCallback) {
        restApi.updateSettings(notificationSettings).a(serverCallback);
    }

    public void fetchCourses(d<List<Course>> serverCallback) {
        restApi.getUserCourses().a(serverCallback);
    }

    /**
     * Uses the same request as fetchCourses. It returns the result to the caller instead of taking
     * a callback, and lets IOException pass through.
     */
    public l<List<Course>> fetchCoursesSync() throws IOException {
        return restApi.getUserCourses().a();
    }

    /*************************************************************/
    /** Persistent Store */
    /*************************************************************/

    public String getStoredUserId(Context context) {
        // The user id lives in AppPreferences, not in the database stores. Any Context that
        // reaches AppPreferences is enough.
        return AppPreferences.getInstance(context).getUserId();
    }

    public void saveUserId(Context context, String userId) {
        AppPreferences.getInstance(context).setUserId(userId);
    }
}
