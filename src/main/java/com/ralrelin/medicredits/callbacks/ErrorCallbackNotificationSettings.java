/*
 * Error response type for NotificationSettings calls, built from either a Retrofit Response or a
 * Throwable; each constructor passes its argument straight to ErrorResponse.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.NotificationSettings;

import retrofit2.Response;

public class ErrorCallbackNotificationSettings extends ErrorResponse<NotificationSettings> {

    public ErrorCallbackNotificationSettings(Response<NotificationSettings> response) {
        super(response);
    }

    public ErrorCallbackNotificationSettings(Throwable throwable) {
        super(throwable);
    }
}
