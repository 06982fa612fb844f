/*
 * Hands any broadcast reaching the owner user to LocateTrigger's low-battery locate path without
 * checking the action.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.v2.command.LocateTrigger;

public class FindDeviceLowBatteryReceiver extends OwnerUserBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        LocateTrigger.tryLowBatteryLocate(context);
    }
}
