/*
 * Wraps Firebase Cloud Messaging callbacks so that each of the three final overrides logs the
 * event and then calls an abstract hook that subclasses implement; subclasses cannot skip the
 * logging step. Logging of an incoming message is inside a catch of Throwable, so a failure while
 * reading the message still lets it reach handleMessage.
 */
package com.xiaomi.fcmwrapper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.annotation.NonNull;

import java.util.Map;

import app.fcm.MiFcmLogger;

public abstract class BaseMiFCMService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // A null data map is logged with the message id "[null]" instead of failing.
            String miMsgId = (data != null) ? data.get("mi.message_id") : "[null]";
            // A message with a notification payload is logged as a notification message, and any
            // other message as a data message.
            if (remoteMessage.getNotification() != null) {
                MiFcmLogger.info("Rcv fcm notification msg in foreground. m.MsgId = " + miMsgId + " g.MsgId = " + remoteMessage.getMessageId());
            } else {
                MiFcmLogger.info("Rcv fcm data msg. m.MsgId = " + miMsgId + " g.MsgId = " + remoteMessage.getMessageId());
            }
        } catch (Throwable e) {
            MiFcmLogger.error("Check fcm msg error: " + e);
        }
        // This call is outside the try, so an exception from the subclass is not caught here.
        handleMessage(remoteMessage);
    }

    @Override
    public final void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        MiFcmLogger.info("Fcm token refreshed: " + MiFcmLogger.obfuscate(token, 3));
        handleNewToken(token);
    }

    @Override
    public final void onDeletedMessages() {
        super.onDeletedMessages();
        MiFcmLogger.info("Fcm messages deleted.");
        onMessagesDeleted();
    }

    public abstract void handleMessage(@NonNull RemoteMessage message);

    public abstract void handleNewToken(@NonNull String token);

    public abstract void onMessagesDeleted();

}
