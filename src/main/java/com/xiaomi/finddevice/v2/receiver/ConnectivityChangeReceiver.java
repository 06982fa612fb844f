/*
 * Forwards connectivity change broadcasts to PhoneInfoUpdateTask, but only for the owner user and
 * only when the intent action is exactly the connectivity action; anything else is logged and
 * ignored.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.MultiuserUtils;
import com.xiaomi.finddevice.v2.update.PhoneInfoUpdateTask;

import miui.cloud.common.XLogger;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MultiuserUtils.isOwnerUser()) {
            XLogger.log("Not owner user, do nothing. ", "UserId: ", MultiuserUtils.getUserId());
            return;
        }
        // Checking the action keeps intents carrying some other action from reaching the update.
        if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            XLogger.loge("ACTION DENIED. ");
            return;
        }
        XLogger.log("ACTION OK. ");
        PhoneInfoUpdateTask.onConnectivityChange();
    }
}
