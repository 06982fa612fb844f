/*
 * When device provisioning completes, and only for the owner user, queues a lock check and then
 * lets OpenAlertManager react to it. No action check is made, so any intent reaching this receiver
 * triggers both.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.common.util.MultiuserUtils;
import com.xiaomi.finddevice.v2.check.CheckTask;
import com.xiaomi.finddevice.v2.ui.OpenAlertManager;

import miui.cloud.common.XLogger;

public class ProvisionCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MultiuserUtils.isOwnerUser()) {
            XLogger.log("Not owner user, do nothing. ", "UserId: ", MultiuserUtils.getUserId());
            return;
        }
        CheckTask.doCheckLock();
        OpenAlertManager.get().onProvisionComplete(context);
    }
}
