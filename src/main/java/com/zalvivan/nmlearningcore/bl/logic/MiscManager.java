/*
 * Singleton front for the MiscApi endpoints covering static content, contact, report and account
 * activation. As in the other managers, fetch methods enqueue with a callback and request methods
 * execute synchronously, throwing IOException.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import retrofit2.Callback;
import retrofit2.Response;

import com.zalvivan.nmlearningcore.backend.rest.MiscApi;
import com.zalvivan.nmlearningcore.bo.AboutContent;
import com.zalvivan.nmlearningcore.bo.ContactDetails;
import com.zalvivan.nmlearningcore.bo.ContactRequest;
import com.zalvivan.nmlearningcore.bo.CourseSummary;
import com.zalvivan.nmlearningcore.bo.FaqContent;
import com.zalvivan.nmlearningcore.bo.LicenceType;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;
import com.zalvivan.nmlearningcore.bo.State;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.TermsContent;

import java.io.IOException;
import java.util.List;

public class MiscManager {

    private static MiscManager instance;
    /**
     * Captured at construction, so ApiManager must be built before the first getInstance.
     */
    private final MiscApi api = ApiManager.getInstance().getMiscApi();

    private MiscManager() {
    }

    public static MiscManager getInstance() {
        if (instance == null) {
            instance = new MiscManager();
        }

        return instance;
    }

    public void fetchTerms(Callback<TermsContent> callback) {
        api.getTerms().enqueue(callback);
    }

    public void fetchAbout(Callback<AboutContent> callback) {
        api.getAbout().enqueue(callback);
    }

    public void fetchPrivacyPolicy(Callback<PrivacyContent> callback) {
        api.getPrivacyPolicy().enqueue(callback);
    }

    public void fetchFaq(Callback<FaqContent> callback) {
        api.getFaq().enqueue(callback);
    }


    /**
     * Blocking variant. Call it from a background thread and check isSuccessful before reading the
     * body.
     */
    public Response<TermsContent> requestTerms() throws IOException {
        return api.getTerms().execute();
    }

    public Response<AboutContent> requestAbout() throws IOException {
        return api.getAbout().execute();
    }

    public Response<PrivacyContent> requestPrivacyPolicy() throws IOException {
        return api.getPrivacyPolicy().execute();
    }

    public Response<FaqContent> requestFaq() throws IOException {
        return api.getFaq().execute();
    }

    /**
     * Reads MiscApi from ApiManager on every call instead of the cached field, so this method
     * follows an ApiManager rebuilt after this manager was created.
     */
    public void fetchPromos(Callback<List<CourseSummary>> callback) {
        ApiManager.getInstance().getMiscApi().getPromos().enqueue(callback);
    }

    public void sendContactUs(ContactRequest contactUsParams, Callback<StatusResponse> callback) {
        api.sendContact(contactUsParams).enqueue(callback);
    }

    public void fetchStates(Callback<List<State>> callback) {
        api.getStates().enqueue(callback);
    }

    public void fetchLicenceTypes(Callback<List<LicenceType>> callback) {
        api.getLicenceTypes().enqueue(callback);
    }

    public void activateAccount(String token, Callback<StatusResponse> callback) {
        api.activateAccount(token).enqueue(callback);
    }

    /**
     * Bundles the five strings into a ContactDetails body in the given order.
     */
    public void sendReport(String email, String name, String subject, String description, String color, Callback<StatusResponse> callback) {
        api.sendReport(new ContactDetails(email, name, subject, description, color)).enqueue(callback);
    }

}
