/*
 * Turns a failed Retrofit response into a message for the user. getErrorMessage reads the error
 * body, parseRestError maps its JSON onto ErrorHolder with Gson, and resolveErrorString swaps the
 * holder's error key for a localized string through ERROR_MAP. When no message comes out, a
 * generic unknown-error text plus the HTTP status message is used instead.
 */
package com.zalvivan.nmlearningcore.utils;

import android.content.Context;
import android.util.Log;

import retrofit2.Response;

import com.zalvivan.nmlearningcore.R;
import com.zalvivan.nmlearningcore.bo.ErrorHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RestErrorHelper {

    private static final String TAG = RestErrorHelper.class.getSimpleName();
    /**
     * Maps server error keys to string resource ids; an id of 0, as for "MethodFailure", means no
     * translation, so the key itself is shown.
     */
    public static final Map<String, Integer> ERROR_MAP = new HashMap<>();

    static {
        ERROR_MAP.put("EmailExists", R.string.error_email_exists);
        ERROR_MAP.put("LoginFailed", R.string.error_login_failed);
        ERROR_MAP.put("MissingInputField", R.string.error_missing_input_field);
        ERROR_MAP.put("UserNotFound", R.string.error_user_not_found);
        ERROR_MAP.put("EmailDeliveryFailed", R.string.error_email_delivery_fail);
        ERROR_MAP.put("QueryError", R.string.error_query_error);
        ERROR_MAP.put("AccessForbidden", R.string.error_access_forbidden);
        ERROR_MAP.put("ResourceNotFound", R.string.error_resource_not_found);
        ERROR_MAP.put("FacebookSDKError", R.string.error_facebook_sdk_error);
        ERROR_MAP.put("PasswordMismatch", R.string.error_password_mismatch);
        ERROR_MAP.put("EmailCannotEmpty", R.string.error_email_cannot_empty);
        ERROR_MAP.put("NoMoreChance", R.string.error_no_more_chance);
        ERROR_MAP.put("DuplicateLicence", R.string.error_duplicate_licence);
        ERROR_MAP.put("MethodFailure", 0);
    }

    private RestErrorHelper() {
    }

    public static String getErrorMessage(Context context, Response response) {
        String msg = null;
        if (response.errorBody() != null) {
            try {
                // This reads the body stream in full, so the same response's error body cannot be
                // read again afterwards.
                String errorJson = response.errorBody().string();

                ErrorHolder errorHolder = parseRestError(errorJson);
                if (errorHolder != null) {
                    msg = resolveErrorString(context, errorHolder);
                }

            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "error while parsing rest error: ", e);
            }
        }

        if (msg == null) {
            // Reached when the body is absent, unreadable or malformed JSON, or resolves to no
            // key; the text then ends with the HTTP reason phrase.
            msg = context.getString(R.string.error_unknown) + ": " + response.message();
        }
        return msg;
    }

    public static ErrorHolder parseRestError(String errorJson) {
        Gson gson = new Gson();
        // Gson returns null for empty input, which getErrorMessage treats as having no message.
        return gson.fromJson(errorJson, ErrorHolder.class);
    }

    public static String resolveErrorString(Context context, ErrorHolder errorHolder) {
        String messageKey = null;
        if (errorHolder != null) {
            messageKey = errorHolder.getError();
            // A key missing from the map, including a null key, gives null here, so the raw key is
            // returned. "EmailExists" becomes its localized text, but an unmapped "Foo" comes back
            // as "Foo".
            final Integer stringId = ERROR_MAP.get(messageKey);
            if (stringId != null && stringId > 0) {
                messageKey = context.getString(stringId);
            }
        }
        return messageKey;
    }
}
