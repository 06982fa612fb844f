// Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase SDK (push, FCM; see
// FirebaseApp.java): one message delivered to a FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final String mMessageId;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * Built straight from an id, a data map and a notification, whereas Firebase's RemoteMessage
     * is built from a Bundle or through RemoteMessage.Builder.
     */
    public RemoteMessage(String messageId, Map<String, String> data, Notification notification) {
        mMessageId = messageId;
        mData = data == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
        mNotification = notification;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{id=" + mMessageId + ", data=" + mData.keySet() + ", notification=" + (mNotification != null) + "}";
    }
}
