// Stand-in for com.xiaomi.finddevice.v2.securitypush.SecurityPushEventReceiver, the receiver of the
// security push client (push SDK; no file of its package is in this tree). MultiuserMonitor sends it
// "multiusermonitor.user_started" as each user is unlocked; the push client behind it is absent, so
// the event is only logged.
package com.xiaomi.finddevice.v2.securitypush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.cloud.common.XLogger;

public class SecurityPushEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XLogger.logi(intent);
    }
}
