/*
 * OkHttp interceptor that watches successful responses from URLs containing "client/auth". From
 * such a response it reads the user's email, stores its MD5 hash as the user id through
 * ServerGateway, and hands back a rebuilt response whose body can still be read downstream. Unlike
 * the token interceptor, it leaves requests unchanged and parses with a default Gson.
 */
package com.zalvivan.nmlearningcore.bc.rest.interceptor;

import android.content.Context;
import android.support.annotation.Keep;

import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.utils.Md5Utils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UserIdInterceptor implements Interceptor {

    private Context context;

    public UserIdInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        Response response = chain.proceed(request);
        // The URL match is a plain substring test on the full URL string, so any path containing
        // "client/auth" qualifies.
        if (response.isSuccessful() && request.url().toString().contains("client/auth")) {
            response = handleAuthResponse(response);
        }

        return response;
    }

    /**
     * Extracts a user email from the response and creates a new response.
     * The new response is required, because the response contents cannot be read again.
     * @param response A received response from the server
     * @return A new response with the same contents as the previous one.
     */
    private Response handleAuthResponse(Response response) throws IOException{
        MediaType mediaType = response.body().contentType();
        String contentString = response.body().string();
        // Bodies without the text "email" skip parsing, but they are still rebuilt below because
        // string() has already consumed them.
        if (contentString.contains("email")) {
            // A plain Gson maps the JSON key "email" directly onto the field of the same name.
            UserObject userObject = new Gson().fromJson(contentString, UserObject.class);
            if (userObject.email != null) {
                // Only the MD5 digest of the email is passed on, never the address itself.
                ServerGateway.getInstance().saveUserId(context, Md5Utils.md5(userObject.email));
            }
        }
        response = response.newBuilder()
                .body(ResponseBody.create(mediaType, contentString))
                .build();
        return response;
    }

    /**
     * Private class for storing the email fields of a json response
     */
    private class UserObject {
        @Keep
        private String email;
    }
}
