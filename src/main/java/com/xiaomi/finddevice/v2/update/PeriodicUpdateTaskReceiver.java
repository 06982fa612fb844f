/*
 * Receives the repeating update alarm and, after making sure it runs as the owner user, queues all
 * periodic update subtasks together with a forced alarm reset.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.common.util.MultiuserUtils;

public class PeriodicUpdateTaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MultiuserUtils.ensureRunAsOwnerUser();
        PeriodicUpdateTask.doAll(true);
    }
}
