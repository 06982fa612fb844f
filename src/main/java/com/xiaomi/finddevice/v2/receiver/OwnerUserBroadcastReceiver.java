/*
 * Base receiver that logs every incoming intent and passes it to handleReceive only when
 * OwnerChecker reports the owner user. For any other user the broadcast is dropped after the log
 * line.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.common.OwnerChecker;

import proxy.IntentUtils;
import app.proxy.Logger;

/**
 * This class defines a structure to receive broadcast only provided by user system
 */
public abstract class OwnerUserBroadcastReceiver extends BroadcastReceiver {
    /**
     * Final, so subclasses cannot skip the owner check; they implement handleReceive instead.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.d(IntentUtils.describe(intent));
        if (!OwnerChecker.isOwnerUser()) {
            Logger.d("not owner user, abort");
            return;
        }
        handleReceive(context, intent);
    }

    public abstract void handleReceive(Context context, Intent intent);
}
