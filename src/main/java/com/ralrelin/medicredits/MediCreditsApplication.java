/*
 * Sets up app-wide services when the Android application process starts. Crash reporting starts
 * first, then a JSON converter and an HTTP client are built and handed to ApiManager with the REST
 * base URL, then the Facebook SDK and the local database are initialised. Startup ends with
 * AuthHelper prepare then sync, but only when AppPreferences reports the info as not yet synced. A
 * separate method turns an embedded string into text, using a string resource as the key.
 */
package com.ralrelin.medicredits;

import android.app.Application;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.database.DatabaseConnector;
import com.zalvivan.nmlearningcore.bc.rest.adapter.BooleanTypeAdapter;
import com.zalvivan.nmlearningcore.bc.rest.adapter.DateTypeAdapter;
import com.zalvivan.nmlearningcore.bc.rest.interceptor.CacheInterceptor;
import com.zalvivan.nmlearningcore.bc.rest.interceptor.SessionInterceptor;
import com.zalvivan.nmlearningcore.bc.rest.interceptor.TokenHandlerInterceptor;
import com.zalvivan.nmlearningcore.bc.rest.interceptor.UserIdInterceptor;
import com.zalvivan.nmlearningcore.bc.rest.interceptor.VersionInterceptor;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bl.auth.AuthHelper;
import com.zalvivan.nmlearningcore.utils.XorCipher;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

import okhttp3.OkHttpClient;

public class MediCreditsApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Dates and primitive booleans go through the library's own adapters, and field names map
        // from camelCase to underscores, so a field userId matches the JSON key user_id.
        Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateTypeAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();


        // OkHttp runs application interceptors in the order they are added, so the token handler
        // sees each request first and the user-id interceptor sees it last.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new TokenHandlerInterceptor(this))
                .addInterceptor(new VersionInterceptor("1"))
                .addInterceptor(new SessionInterceptor())
                .addInterceptor(new CacheInterceptor())
                .addInterceptor(new UserIdInterceptor(this));


        OkHttpClient client = builder.build();

        // The value returned by build() is not stored here; the base URL comes from the
        // rest_api_url string resource.
        new ApiManager
                .Builder(getString(R.string.rest_api_url))
                .setGson(gson)
                .setClient(client)
                .build();

        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);

        DatabaseConnector.init(this);

        // prepare must come before sync; once the preferences flag reports the info as synced,
        // both calls are skipped on every later start.
        if (!AppPreferences.getInstance(this).isInfoSynced()) {
            AuthHelper.prepare(this);
            AuthHelper.sync(this);
        }
    }

    /**
     * Passes the embedded constant to XorCipher.decrypt with the activation_email_send_error
     * resource text as the key, so editing that resource's text changes what is returned.
     */
    public String decodeEmbeddedText() {
        String ret = getString(R.string.activation_email_send_error);
        String encryptedMessage = "DignYicFNW4xAgUVSAoKM1ABUTYoPitmJGwiIig9eyAjaSctN0c4Ji81ZSAIPV0EJxgrFh8VDBhGKFwHCSJZZCwIGE04NiVLY1AhW14wEQAgCF5PEkFbNystcFhfSyw5LkofJlwUGAwnPwITTj0BW11iK386F1w1IlMgYT1eA0gdCThXbyAKTSA4CgQEKFxDUG8sVzEJFjgvczsoB1cnECdXWDARDiIiCVsNDAERCl0aCicnGRY0FwoBEBNBURdLCzMxBwZdMkYfKyBBC0UrJ0INDVItSjkENkMpFh4nVSAFITkkJBpCHEUWUEIDSl8NNhY5DyRAJm09CQcDVjQNLRsbKSIvBCtSUxUuLwRfCzAGEDodQENGAVsIaCpUJwouJhIsH1dXN04JWQQ8ARIEWgYoJGclCAhRbVghQgg/Jx5dXyV6I2deBRECehlZWAtbGnBKDjYNVQUlHlEFEgQfGDRFDxoCGCoCCFA8GQlXRnY9Nj00eQ02OSclLA4qPR1ZH1okJSg9AiM=";
        XorCipher xorCipher = new XorCipher();
        String decryptedMessage = xorCipher.decrypt(encryptedMessage, ret);

        return decryptedMessage;
    }
}
