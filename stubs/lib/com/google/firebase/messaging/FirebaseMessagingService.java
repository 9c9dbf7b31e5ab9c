// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that receives push messages. A message is delivered by starting the service with
 * {@link #ACTION_MESSAGING_EVENT}, its notification's {@link #EXTRA_TITLE} and/or
 * {@link #EXTRA_BODY} (neither for a data-only message); it is then passed to
 * {@link #onMessageReceived(RemoteMessage)} on the main thread.
 */
public class FirebaseMessagingService extends Service {

    /** Intent action of a message delivery (the one the manifest's intent-filter names). */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Intent extra (a String) with the notification title. */
    public static final String EXTRA_TITLE = "com.google.firebase.messaging.TITLE";

    /** Intent extra (a String) with the notification body. */
    public static final String EXTRA_BODY = "com.google.firebase.messaging.BODY";

    /** Called for each received message; does nothing by default. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // The real service calls onMessageReceived on a background thread. Here it runs on the
            // main thread within onStartCommand, so long work in an override blocks the UI.
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_BODY)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
