// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging).
package com.google.firebase.messaging;

/**
 * A push message; its notification payload is null when it carries data only.
 */
public class RemoteMessage {

    /**
     * Only the notification's title and body are kept, so a data-only message has no data map,
     * unlike the real class's getData().
     */
    private final Notification notification;

    /** Creates a message whose notification has the given title and body; data only when both are null. */
    public RemoteMessage(String title, String body) {
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    /** Returns the notification payload, or null. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** Returns the title, or null. */
        public String getTitle() {
            return title;
        }

        /** Returns the body text, or null. */
        public String getBody() {
            return body;
        }
    }
}
