/*
 * Declares Retrofit calls for static pages, contact and report messages, promotions, and lookup
 * lists such as states and licence types.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.State;
import com.zalvivan.nmlearningcore.bo.TermsContent;
import com.zalvivan.nmlearningcore.bo.FaqContent;
import com.zalvivan.nmlearningcore.bo.LicenceType;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;
import com.zalvivan.nmlearningcore.bo.CourseSummary;
import com.zalvivan.nmlearningcore.bo.ContactDetails;
import com.zalvivan.nmlearningcore.bo.AboutContent;
import com.zalvivan.nmlearningcore.bo.ContactRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MiscApi {

    @GET("client/terms")
    Call<TermsContent> getTerms();

    @GET("client/about")
    Call<AboutContent> getAbout();

    @GET("client/privacy")
    Call<PrivacyContent> getPrivacyPolicy();

    @GET("client/faq")
    Call<FaqContent> getFaq();

    /**
     * Contact and report are both sent with PUT, carrying different body types.
     */
    @PUT("client/contact")
    Call<StatusResponse> sendContact(@Body ContactRequest contactRequest);

    @PUT("client/report")
    Call<StatusResponse> sendReport(@Body ContactDetails contactDetails);

    @GET("client/promo")
    Call<List<CourseSummary>> getPromos();

    @GET("client/state")
    Call<List<State>> getStates();

    @GET("client/licence_type")
    Call<List<LicenceType>> getLicenceTypes();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL. The fixed mobile=1 query is always sent, and the token is inserted as a
     * URL-encoded path segment.
     */
    @GET("/activate/{token}?mobile=1")
    Call<StatusResponse> activateAccount(@Path("token") String token);
}
