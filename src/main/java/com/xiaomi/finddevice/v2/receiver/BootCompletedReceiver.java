/*
 * Maps the two boot broadcasts to batch job events. The full boot-completed action, which the
 * platform sends after the user unlocks, triggers the user-unlocked event; the locked-boot action
 * triggers the boot-completed event; other actions are ignored.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import job.JobEvent;

import com.xiaomi.finddevice.v2.job.BatchJobService;

public class BootCompletedReceiver extends OwnerUserBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            BatchJobService.triggerNow(context, JobEvent.DEVICE_USER_UNLOCKED);
        } else if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction())) {
            BatchJobService.triggerNow(context, JobEvent.DEVICE_BOOT_COMPLETED);
        }
    }
}
