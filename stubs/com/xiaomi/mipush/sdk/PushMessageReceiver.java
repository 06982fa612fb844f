// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver of the maker's push SDK (outside code the tree
// lacks): the broadcast receiver apps extend to get push callbacks. The push service is not on this
// host; onReceive hands on what MiPushClient's stand-in broadcasts (a command result) to the callbacks.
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
