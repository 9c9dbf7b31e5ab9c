package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.NotificationSettings;

/**
 * Error wrapper for NotificationSettings calls, built from a failed response or a throwable.
 */
public class ErrorCallbackNotificationSettings extends ErrorResponse<NotificationSettings> {

    public ErrorCallbackNotificationSettings(b.l<NotificationSettings> response) {
        super(response);
    }

    public ErrorCallbackNotificationSettings(Throwable throwable) {
        super(throwable);
    }
}
