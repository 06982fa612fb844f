/*
 * Thin wrapper over Firebase Cloud Messaging. register initializes the default Firebase app from
 * the application context and starts a token request whose result it discards. asyncGetToken
 * starts a token request and hands completion to the caller's listener.
 */
package com.xiaomi.fcmwrapper;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import app.fcm.MiFcmLogger;

public final class MiFCMManager {
    public static void register(Context context) {
        MiFcmLogger.info("Register fcm.");
        FirebaseApp.initializeApp(context.getApplicationContext());
        // getInstance depends on an initialized default FirebaseApp, which is why initialization
        // comes first.
        FirebaseMessaging.getInstance().getToken();
    }

    public static void asyncGetToken(OnCompleteListener<String> listener) {
        MiFcmLogger.info("Async get fcm token.");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(listener);
    }
}
