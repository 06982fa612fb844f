/*
 * Static wrapper over Firebase Messaging token handling that logs each step through MiFcmLogger.
 * register initializes the default Firebase app from the application context and starts a token
 * fetch without keeping the result. getFcmToken hands the caller's listener the asynchronous token
 * task, so Firebase should already be initialized by register. unregister deletes the installation
 * and then the token, and logs a failure instead of throwing it.
 */
package app.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.annotation.NonNull;

/**
 * 提供 fcm token 的调用方式
 **/
public final class FcmTokenProvider {

    /**
     * 初始化后在后台获取 fcm token
     */
    public static void register(@NonNull Context context) {
        MiFcmLogger.info("Register fcm.");
        FirebaseApp.initializeApp(context.getApplicationContext());
        // The returned task is ignored; this call only starts the background fetch.
        FirebaseMessaging.getInstance().getToken();
    }

    /**
     * 基于 Firebase Cloud Messaging 的client api 提供了异步的fcm token 获取
     */
    public static void getFcmToken(@NonNull OnCompleteListener<String> listener) {
        MiFcmLogger.info("Async get fcm token.");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(listener);
    }

    public static void unregister() {
        MiFcmLogger.info("Unregister fcm.");
        // Only exceptions thrown while the two deletions start are caught here; failures reported
        // later through the returned tasks are not observed.
        try {
            FirebaseInstallations.getInstance().delete();
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Throwable e) {
            MiFcmLogger.error("Unregister fcm error: " + e);
        }
    }
}
