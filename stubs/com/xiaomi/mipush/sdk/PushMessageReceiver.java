// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver of the maker's push SDK (outside code the tree
// lacks): the broadcast receiver apps extend to get push callbacks. The push service is not on this
// host; onReceive hands on what MiPushClient's stand-in broadcasts (a command result) to the callbacks,
// and a pass-through message that reaches the receiver (action RECEIVE_MESSAGE, the MiPushMessage
// under "key_message") to onReceivePassThroughMessage, on a worker thread as the SDK's message service does.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_COMMAND_MESSAGE = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        if (command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
        Object message = intent.getSerializableExtra("key_message");
        if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(intent.getAction()) && message instanceof MiPushMessage) {
            // As the SDK's message service does, the callback runs on a worker thread.
            new Thread(() -> onReceivePassThroughMessage(context, (MiPushMessage) message), "MiPushMessageHandler").start();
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
