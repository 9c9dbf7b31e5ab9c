/*
 * Turns incoming push messages that carry a notification payload into a system notification.
 * Tapping it opens LoginActivity on top of its declared parent stack.
 */
package com.ralrelin.medicredits.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.LoginActivity;

public class NMFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A message with only a data payload has no title or text to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // Title and body come straight from the payload and may be null if the sender left them
        // out.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody());

        Intent resultIntent = new Intent(this, LoginActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds LoginActivity's manifest parents first, so Back from it walks up that stack instead
        // of leaving the app.
        stackBuilder.addParentStack(LoginActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, every message reuses one PendingIntent,
        // updating its extras rather than creating a new one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 means each new message replaces the previous notification instead of
        // adding another.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
