// Stand-in for com.google.firebase.messaging.FirebaseMessaging of the Firebase SDK (push, FCM; see
// FirebaseApp.java for why the served .aar is not used). The host has no Google Play services, so a
// token can't be had: getToken() fails with SERVICE_NOT_AVAILABLE, as the SDK does on such a device.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }
}
