// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver of the maker's push SDK (outside code the tree
// lacks): the broadcast receiver apps extend to get push callbacks. The push service is not on this
// host; onReceive hands a pass-through message that a broadcast carries ("key_message") to its callback,
// on a worker thread as the SDK's message service does.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        if (message != null) {
            // As the SDK's message service does, the callback runs on a worker thread.
            new Thread(() -> onReceivePassThroughMessage(context, message), "MiPushMessageHandler").start();
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
