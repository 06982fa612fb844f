/*
 * Before relaying, passes the SIM broadcast to SimStateTracker, but only once the user is
 * unlocked. While the user is locked, the broadcast is still relayed without tracking.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import app.sim.SimStateTracker;

public class TelephonySIMRelayReceiver extends BroadcastRelayReceiver {
    @Override
    public void onBeforeRelay(Context context, Intent intent) {
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager.isUserUnlocked()) {
            SimStateTracker.handleIntent(context, intent);
        }
    }
}
