/*
 * Re-broadcasts a received intent under a "miui."-prefixed action to every profile of the current
 * user, and only receivers holding the relay permission get it. The work is handed to
 * ReceiverAsyncExecutor. Subclasses hook in through onBeforeRelay and onAfterRelay, which are
 * marked as worker-thread methods and run before and after the sends.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

import androidx.annotation.WorkerThread;

import app.bluetooth.ReceiverAsyncExecutor;

import proxy.IntentUtils;
import app.proxy.Logger;

// to construct this receiver, use customized or callbacks provided below
public class BroadcastRelayReceiver extends OwnerUserBroadcastReceiver {

    public static final String RELAY_PERMISSION = "com.xiaomi.finddevice.permission.RECEIVE_STATIC_BROADCAST_RELAY";

    @Override
    public void handleReceive(final Context context, final Intent intent) {
        new ReceiverAsyncExecutor(this, new Runnable() {
            @Override
            public void run() {
                onBeforeRelay(context, intent);

                Logger.i("Relay: " + IntentUtils.describe(intent));
                // The action is changed in place, for example "X" becomes "miui.X". onBeforeRelay
                // therefore sees the original action and onAfterRelay sees the prefixed one.
                intent.setAction("miui." + intent.getAction());

                UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);

                // One send per profile of the calling user, such as a work profile alongside the
                // main one.
                List<UserHandle> userHandles = um.getUserProfiles();
                for (UserHandle userHandle : userHandles) {
                    context.sendBroadcastAsUser(intent, userHandle, RELAY_PERMISSION);
                }

                onAfterRelay(context, intent);
            }
        }).execute();
    }

    @WorkerThread
    public void onAfterRelay(Context context, Intent intent) {
    }

    @WorkerThread
    public void onBeforeRelay(Context context, Intent intent) {
    }
}
