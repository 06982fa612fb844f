/*
 * Passes telephony service state broadcasts to CheckTask, only for the owner user and the exact
 * service-state action, and CheckTask turns at most one of them per hour into a queued lock check;
 * other actions are logged and dropped.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.MultiuserUtils;
import com.xiaomi.finddevice.v2.check.CheckTask;

import miui.cloud.common.XLogger;

public class TelephonyServiceStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MultiuserUtils.isOwnerUser()) {
            XLogger.log("Not owner user, do nothing. ", "UserId: ", MultiuserUtils.getUserId());
            return;
        }
        if (!TextUtils.equals(intent.getAction(), "android.intent.action.SERVICE_STATE")) {
            XLogger.loge("ACTION DENIED. ");
            return;
        }
        XLogger.log("ACTION OK. ");
        CheckTask.onTelephonyServiceStateChange();
    }
}
