/*
 * Receives Firebase Cloud Messaging callbacks and passes each one on only when
 * OwnerChecker.isOwner() allows it. A data message, meaning one without a notification block, has
 * its "payload" string forwarded to CommandService as a "push" command, which is the same entry
 * point PushMessageReceiver uses for MiPush commands. A new token is stored only while the current
 * channel resolved by PushChannelFactory is FCM_PUSH. It goes through PushChannel.setRegId, which
 * starts the reg-id-changed batch job when the value differs.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.fcmwrapper.BaseMiFCMService;
import com.xiaomi.finddevice.v2.command.CommandService;

import app.device.common.OwnerChecker;

import app.proxy.Logger;

import androidx.annotation.NonNull;

import java.util.Map;

public class FcmMessageReceiver extends BaseMiFCMService {

    public static final String TAG = "FcmMessageReceiver";

    @Override
    public void onMessagesDeleted() {
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
    }

    @Override
    public void handleMessage(@NonNull RemoteMessage remoteMessage) {
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.debug(remoteMessage);
        // Messages that carry a notification block fall through this check and are dropped without
        // any handling.
        if (remoteMessage.getNotification() == null) {
            // Data message: the command is carried in the "payload" field
            Map<String, String> data = remoteMessage.getData();
            String message = data.get("payload");
            if (TextUtils.isEmpty(message)) {
                Logger.debug("NUll message content. Ignore. ");
                return;
            }
            onMessageArrived(getApplicationContext(), message);
            // This log runs after the command has been posted, so it also records messages whose
            // posting was skipped inside onMessageArrived.
            Logger.info("MiFCMService", "Get fcm data message. data = " + data);
        }
    }

    @Override
    public void handleNewToken(@NonNull String s) {
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.info(TAG, "onFCMNewToken: ----" + s);
        // getCurrentChannel builds a fresh channel object from the saved type on every call, so
        // the check below always reflects the stored choice.
        PushChannel channel = PushChannelFactory.getCurrentChannel(getApplicationContext());
        // Only the FCM channel takes the new token
        if (channel.channel != PushChannelFactory.PushChannelType.FCM_PUSH) {
            return;
        }
        // An empty or null token is ignored, which leaves any previously stored token in place.
        if (!TextUtils.isEmpty(s)) {
            channel.setRegId(getApplicationContext(), s);
        }
    }

    /**
     * This method is public and can be called directly, so it repeats the owner check instead of
     * relying on handleMessage having done it.
     */
    public final void onMessageArrived(Context context, String message) {
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }

        Log.i(TAG, "onMessageArrived: content" + message);
        CommandService.postCommandWithinProcess(context, "push", message);
    }
}
