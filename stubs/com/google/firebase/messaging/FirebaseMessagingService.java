// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase SDK (push, FCM;
// see FirebaseApp.java): the service that receives messages and new tokens. It is an
// android.app.Service; nothing on the host delivers to it unless a run or test calls its methods.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
