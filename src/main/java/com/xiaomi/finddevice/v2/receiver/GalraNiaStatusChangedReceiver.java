/*
 * Turns the SIM activation-status broadcast into a batch job trigger. The status extra maps 1, 2
 * and 3 to the unactivated, activating and activated events; any other value, including the
 * default -1, leaves EVENT_NONE.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import job.JobEvent;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import app.proxy.Logger;

/*
 * action = "com.xiaomi.action.ACTIVATE_STATUS_CHANGED"
 * "extra_sim_index", -1
 * "extra_sim_inserted", -1 / 1 / 2 / 3
 * "extra_activate_feature_indices", 0
 *
 * SIM卡激活状态改变广播
 * extra_sim_index : 激活的SIM卡索引值
 * extra_sim_inserted:
 *     1 sim卡未激活
 *     2 sim卡激活中
 *     3 sim卡已激活
 * extra_activate_feature_indices, 0
 */
public class GalraNiaStatusChangedReceiver extends OwnerUserBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (!"com.xiaomi.action.ACTIVATE_STATUS_CHANGED".equals(intent.getAction())) {
            return;
        }

        ActivateStatusReceiver.EventType event = ActivateStatusReceiver.EventType.EVENT_NONE;
        int index = intent.getIntExtra("extra_sim_index", -1);
        int status = intent.getIntExtra("extra_sim_inserted", -1);
        int feature = intent.getIntExtra("extra_activate_feature_indices", 0);

        switch (status) {
            case 1:
                event = ActivateStatusReceiver.EventType.EVENT_UNACTIVATED;
                break;
            case 2:
                event = ActivateStatusReceiver.EventType.EVENT_ACTIVATING;
                break;
            case 3:
                event = ActivateStatusReceiver.EventType.EVENT_ACTIVATED;
                break;
        }
        // A missing SIM index stops processing, even though the event has already been mapped.
        if (index == -1) {
            return;
        }
        // Activated and unactivated events trigger the job only when the feature mask has the 8
        // flag set: feature 12 (8+4) triggers, feature 4 does not. Every other event, including
        // EVENT_NONE, triggers the job without checking the mask.
        if (event == ActivateStatusReceiver.EventType.EVENT_ACTIVATED ||
                event == ActivateStatusReceiver.EventType.EVENT_UNACTIVATED) {
            if ((feature & 8) != 0) {
                BatchJobService.triggerNow(context, JobEvent.SIM_ACTIVATE_STATUS_CHANGED);
                return;
            }
            Logger.i(event, "None of my business.");
        } else {
            BatchJobService.triggerNow(context, JobEvent.SIM_ACTIVATE_STATUS_CHANGED);
        }
    }
}
