/*
 * Starts the power-press locate path when the find-device locate action arrives for the owner
 * user. Any other action is logged as denied and dropped before the intent is described in the
 * log.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.v2.command.LocateTrigger;

import proxy.IntentUtils;
import app.proxy.Logger;

public class FindDeviceTriggerLocateReceiver extends OwnerUserBroadcastReceiver {

    public static final String ACTION_FIND_DEVICE_LOCATE = "miui.intent.action.FIND_DEVICE_LOCATE";

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (!ACTION_FIND_DEVICE_LOCATE.equals(intent.getAction())) {
            Logger.w("ACTION DENIED. ");
            return;
        }

        Logger.i(IntentUtils.describe(intent));
        LocateTrigger.tryPowerPressLocate(context);
    }
}
