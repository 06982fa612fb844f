/*
 * Continuity listener service that initializes the shared ServerLoader singleton when it is
 * created and forwards each received notification intent to it, logging its lifecycle callbacks at
 * debug level.
 */
package com.xiaomi.dist.pairservice.core.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.ContinuityListenerService;

import app.dist.DistLogger;

import app.pair2.ServerLoader;

public final class PairService extends ContinuityListenerService {
    public static final String TAG2 = "PairService";

    @Override
    public void onCreate() {
        super.onCreate();
        DistLogger.debug(TAG2, "onCreate");
        // The service itself is passed to init. PairSettingReceiver.onConnectionOn also calls
        // init, using its broadcast context.
        ServerLoader.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DistLogger.debug(TAG2, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DistLogger.debug(TAG2, "onDestroy");
    }

    @Override
    public void onNotifyReceived(@NonNull Intent intent) {
        // The superclass handles the intent before ServerLoader receives it.
        super.onNotifyReceived(intent);
        DistLogger.debug(TAG2, "onNotify");
        ServerLoader.getInstance().onNotify(intent);
    }
}
