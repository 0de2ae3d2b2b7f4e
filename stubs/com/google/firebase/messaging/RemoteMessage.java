/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, written for this project (the Firebase
 * SDK can't be had here), so the app builds and runs here. Built, as in the SDK, from the Bundle
 * of a delivered message: "from", and the notification part under "gcm.notification.title" /
 * "gcm.notification.body" (or the short keys "gcm.n.title" / "gcm.n.body"). A test delivers a
 * message with new RemoteMessage(bundle), or by starting the service with an Intent carrying
 * those extras.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The notification part, or null when the message carries none. */
    public Notification getNotification() {
        if (notification == null) {
            String title = value("title");
            String body = value("body");
            if (title != null || body != null) {
                notification = new Notification(title, body);
            }
        }
        return notification;
    }

    private String value(String key) {
        String v = bundle.getString("gcm.notification." + key);
        return v != null ? v : bundle.getString("gcm.n." + key);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
