/*
 * OkHttp interceptor that keeps an auth token in AppPreferences in step with the server. Each
 * outgoing request gets the stored token as an "X-Token" header. Each successful response body is
 * read, checked for an "x_token" field, and any new token is saved for later requests. Because
 * reading the body consumes it, a fresh body built from the same text replaces it before the
 * response is returned. The Gson from ApiManager is used here, so ApiManager must already be
 * built.
 */
package com.zalvivan.nmlearningcore.bc.rest.interceptor;

import android.content.Context;
import android.support.annotation.Keep;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TokenHandlerInterceptor implements Interceptor {

    private Context context;

    public TokenHandlerInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // The header is added before proceed so the server sees the current token on this very
        // call.
        addTokenHeader(builder);

        Response response = chain.proceed(builder.build());
        // Only 2xx responses are inspected. Error bodies pass through unread.
        if (response.isSuccessful()) {
            response = handleTokenResponse(response);
        }

        return response;
    }

    /**
     * Add HTTP token header to the request.
     * @param builder Request builder
     */
    private void addTokenHeader(Request.Builder builder) {
        // A null context skips the header entirely, and so does a token that was never stored.
        if (context != null) {
            String token = AppPreferences.getInstance(context).getAuthToken();
            if (token != null) {
                builder.addHeader("X-Token", token);
            }
        }
    }

    /**
     * Extracts a possible X Token from the response and creates a new response.
     * The new response is required, because the response contents cannot be read again.
     * @param response A received response from the server
     * @return A new response with the same contents as the previous one.
     */
    private Response handleTokenResponse(Response response) throws IOException{
        // The content type is captured before string(), which consumes and closes the body, so it
        // can be reused for the rebuilt body.
        MediaType mediaType = response.body().contentType();
        String contentString = response.body().string();
        // The cheap substring check avoids a full JSON parse for responses that cannot contain a
        // token.
        if (contentString.contains("x_token")) {
            // ApiManager's configured Gson decides how the JSON key maps onto the xToken field, so
            // its naming policy matters here.
            TokenObject tokenObject = ApiManager.getInstance().getGson().fromJson(contentString, new TypeToken<TokenObject>(){}.getType());
            if (tokenObject.xToken != null) {
                AppPreferences.getInstance(context).setAuthToken(tokenObject.xToken);
            }
        }
        // The body is rebuilt from the cached string and content type, so later interceptors and
        // Retrofit converters can still read it.
        response = response.newBuilder()
                    .body(ResponseBody.create(mediaType, contentString))
                    .build();
        return response;
    }

    /**
     * Private class for storing the token fields of a json response
     */
    private class TokenObject {
        @Keep
        private String xToken;
    }
}
