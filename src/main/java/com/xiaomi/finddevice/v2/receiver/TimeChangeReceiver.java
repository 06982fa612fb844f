/*
 * For the owner user, reacts to a system time change by having PeriodicUpdateTask redo its alarm;
 * intents with any other action are logged as denied.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.MultiuserUtils;
import com.xiaomi.finddevice.v2.update.PeriodicUpdateTask;

import miui.cloud.common.XLogger;

public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MultiuserUtils.isOwnerUser()) {
            XLogger.log("Not owner user, do nothing. ", "UserId: ", MultiuserUtils.getUserId());
            return;
        }
        if (!TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_CHANGED)) {
            XLogger.loge("ACTION DENIED. ");
            return;
        }
        // Unlike the other receivers, this one logs no success line before acting.
        PeriodicUpdateTask.doUpdateAlarm();
    }
}
