/*
 * Forwards each alarm broadcast received for the owner user to the shared AlarmScheduler, which
 * interprets the intent.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import app.persistent.AlarmScheduler;

public class AlarmReceiver extends OwnerUserBroadcastReceiver {
    @Override
    public void handleReceive(Context context, Intent intent) {
        AlarmScheduler.getInstance().onAlarmReceived(context, intent);
    }
}
