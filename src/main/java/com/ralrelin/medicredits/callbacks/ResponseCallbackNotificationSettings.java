/*
 * Success response type wrapping a Retrofit Response that carries NotificationSettings; its only
 * constructor passes the response straight to SuccessResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.NotificationSettings;

import retrofit2.Response;

public class ResponseCallbackNotificationSettings extends SuccessResponse<NotificationSettings> {

    public ResponseCallbackNotificationSettings(Response<NotificationSettings> response) {
        super(response);
    }
}
