// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told when the instance ID token changes. Starting it with
 * {@link #ACTION_TOKEN_REFRESH} calls {@link #onTokenRefresh()}.
 */
public class FirebaseInstanceIdService extends Service {

    /** Intent action that makes the service call {@link #onTokenRefresh()}. */
    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when the token has changed; does nothing by default. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
