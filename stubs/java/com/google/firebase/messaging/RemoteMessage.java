// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a push message built
// from the Bundle it arrives in. Keys starting with "google." or "gcm." and "from", "collapse_key"
// and "message_type" belong to the transport; every other string entry is the message's data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload; the same map is returned on every call. */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** The notification part ("gcm.notification.title" and ".body"), or null when there is none. */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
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
