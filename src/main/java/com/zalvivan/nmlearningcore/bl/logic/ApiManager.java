/*
 * Process-wide holder for the Retrofit API interfaces and the Gson used to parse them.
 * Builder.build must be called once before getInstance, which otherwise throws ManagerException.
 * The Builder supplies the base URL and optionally a Gson and an OkHttpClient. Defaults are
 * created when those are absent, and both are wired into a single Retrofit instance from which all
 * four API interfaces are created.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.zalvivan.nmlearningcore.backend.rest.AuthApi;
import com.zalvivan.nmlearningcore.backend.rest.CourseApi;
import com.zalvivan.nmlearningcore.backend.rest.MiscApi;
import com.zalvivan.nmlearningcore.backend.rest.UserApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

public class ApiManager {
    /**
     * Set only by Builder.build. Each build replaces the previous instance.
     */
    private static ApiManager instance;

    private final AuthApi authApi;
    private final MiscApi miscApi;
    private final UserApi userApi;
    private final CourseApi courseApi;
    private Gson gson;

    private ApiManager(Builder builder) {
        gson = builder.gson;
        // Without a supplied Gson, a default one is used for both Retrofit conversion and getGson,
        // so type adapters apply only if the caller registers them.
        if (gson == null) {
            gson = new GsonBuilder().create();
        }

        OkHttpClient httpClient = builder.client;
        // Without a supplied client, a plain OkHttpClient is used, so no interceptors run.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }

        // Retrofit's builder rejects a null or malformed base URL at build time, which surfaces
        // here when Builder.build is called.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(builder.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        authApi = retrofit.create(AuthApi.class);
        miscApi = retrofit.create(MiscApi.class);
        userApi = retrofit.create(UserApi.class);
        courseApi = retrofit.create(CourseApi.class);
    }

    /**
     * Fails fast instead of returning null so that callers cannot reach an unconfigured API.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            throw new ManagerException("You should set up the controller with the Builder first.");
        }

        return instance;
    }

    public AuthApi getAuthApi() {
        return authApi;
    }

    public MiscApi getMiscApi() {
        return miscApi;
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public CourseApi getCourseApi() {
        return courseApi;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Fluent configuration. The setters return this for chaining, and build returns nothing
     * because it installs the singleton.
     */
    public static class Builder {
        private String baseUrl;
        private Gson gson;
        private OkHttpClient client;

        public Builder(String serverUrl) {
            baseUrl = serverUrl;
        }

        public Builder setGson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /**
         * Creates the Retrofit stack immediately. Managers that already cached an API interface
         * keep the old one.
         */
        public void build() {
            instance = new ApiManager(this);
        }
    }
}
