/*
 * Stops the phone noise and reports it whenever a broadcast arrives. It extends BroadcastReceiver
 * directly, so no owner-user check applies.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;

public class LandAreaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NoiseBusiness.getInstance(context).stopPhoneNoiseAndReport();
    }
}
