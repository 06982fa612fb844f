/*
 * A bound Android service that hands every binding client the same LocalControlStub, which is
 * created once along with the service instance.
 */
package com.xiaomi.smarthome.localcontrol.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import central.control.LocalControlStub;

public class ILocalControlService extends Service {
    public static final String TAG = "ILocalControlService";
    public LocalControlStub binder = new LocalControlStub();

    public ILocalControlService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
