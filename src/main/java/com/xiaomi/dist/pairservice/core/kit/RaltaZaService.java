/*
 * Bound Android service that logs each lifecycle callback and gives every binding client the same
 * RaltaZaServiceImpl binder, which is created once in onCreate.
 */
package com.xiaomi.dist.pairservice.core.kit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.dist.DistLogger;

import raltaza.RaltaZaServiceImpl;

public class RaltaZaService extends Service {
    public static final String TAG = "RaltaZaService";

    public RaltaZaServiceImpl binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // DistLogger output is switched on before the first message is logged.
        DistLogger.setLoggable(true);
        DistLogger.info(TAG, "RaltaZaService onCreate");
        // The binder is built here, before any onBind call can happen, and it receives this
        // service instance.
        binder = new RaltaZaServiceImpl(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DistLogger.info(TAG, "RaltaZaService onStartCommand");
        // Start and unbind requests keep the default Service behaviour and are only logged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DistLogger.info(TAG, "RaltaZaService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        DistLogger.info(TAG, "RaltaZaService onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DistLogger.info(TAG, "RaltaZaService onBind");
        return binder;
    }
}
