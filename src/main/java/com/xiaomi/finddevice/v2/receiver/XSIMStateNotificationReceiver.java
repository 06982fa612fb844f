/*
 * Accepts only the five X-SIM actions and drops others with a warning. A cloud ID change triggers
 * CLOUD_ID_CHANGED; SIM ID ready and SIM removal both trigger SIM_STATE_CHANGED. The inserted and
 * new-cloud-ID actions pass the check but trigger nothing.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import job.JobEvent;

import com.xiaomi.finddevice.v2.job.BatchJobService;

import java.util.Arrays;

import app.proxy.Logger;

public class XSIMStateNotificationReceiver extends OwnerUserBroadcastReceiver {
    public static final String[] X_SIM_ACTIONS = {
            "com.xiaomi.X_SIM_INSERTED",
            "com.xiaomi.X_SIM_REMOVED",
            "com.xiaomi.X_SIM_NEW_CLOUDID",
            "com.xiaomi.X_SIM_CLOUDID_CHANGED",
            "com.xiaomi.X_SIM_SIMID_READY"
    };

    @Override
    public void handleReceive(Context context, Intent intent) {
        // A null action is not in the list, so it is rejected here rather than reaching the
        // comparisons below.
        if (!Arrays.asList(X_SIM_ACTIONS).contains(intent.getAction())) {
            Logger.w("ACTION DENIED. ");
            return;
        }

        String action = intent.getAction();
        if ("com.xiaomi.X_SIM_CLOUDID_CHANGED".equals(action)) {
            BatchJobService.triggerNow(context, JobEvent.CLOUD_ID_CHANGED);
        } else if ("com.xiaomi.X_SIM_SIMID_READY".equals(action)) {
            BatchJobService.triggerNow(context, JobEvent.SIM_STATE_CHANGED);
        } else if ("com.xiaomi.X_SIM_REMOVED".equals(action)) {
            BatchJobService.triggerNow(context, JobEvent.SIM_STATE_CHANGED);
        }
    }
}
