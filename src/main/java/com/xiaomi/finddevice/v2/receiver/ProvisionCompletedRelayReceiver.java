/*
 * Before the provision-completed broadcast is relayed, notifies the open-alert manager and
 * triggers the provision-completed batch job, both inside the relay's worker task.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import job.JobEvent;

import com.xiaomi.finddevice.v2.job.BatchJobService;

import com.xiaomi.finddevice.v2.ui.OpenAlertManager;

public class ProvisionCompletedRelayReceiver extends BroadcastRelayReceiver {
    @Override
    public void onBeforeRelay(Context context, Intent intent) {
        OpenAlertManager.get().onProvisionComplete(context);
        BatchJobService.triggerNow(context, JobEvent.PROVISION_COMPLETED);
    }
}
