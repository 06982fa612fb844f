/*
 * Passes the boot-completed broadcast on to Application.notifyBootComplete, but only for the owner
 * user and only when the action is ACTION_BOOT_COMPLETED.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.common.util.MultiuserUtils;

import miui.cloud.common.XLogger;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MultiuserUtils.isOwnerUser()) {
            // TextUtils.equals accepts a null action, which then goes to the denied branch instead
            // of throwing.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
                XLogger.log("ACTION OK. ");
                Application.notifyBootComplete();
            } else {
                XLogger.loge("ACTION DENIED. ");
            }
        } else {
            XLogger.log("Not owner user, do nothing. ", "UserId: ", MultiuserUtils.getUserId());
        }
    }
}
