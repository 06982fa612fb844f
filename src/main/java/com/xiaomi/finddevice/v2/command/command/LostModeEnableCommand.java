/*
 * Handles the lost-mode enable command in the same steps as the lock command. An optional
 * lostMessage in the push command content becomes a keyguard message, and onExecute locks the
 * device, forwards the message to the keyguard, replies a LOST status and finishes. It differs in
 * its binary name 0x00b, its debug-level logging and its JSON reply hook, which expects non-JSON
 * replies to be GetNearInfoCommand.ReplyPayload.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import app.bluetooth.FindDeviceEnums.CommandType;
import app.bluetooth.FindDeviceEnums.ComponentType;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;
import app.proxy.Logger;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import org.json.JSONObject;

public class LostModeEnableCommand extends CommandBase2 {

    private FindDeviceKeyguardMsg mLockMessage;

    public LostModeEnableCommand(Context context, CommandRequest info) throws BaseCommand.CommandFormatException {
        super(context, info);
        if (info.pushPayload != null) {
            initWithPushData(info.pushPayload.commandContent);
        }
    }

    private void initWithPushData(JSONObject pushData) {
        Logger.debug("initWithPushData. " + pushData);
        // Whenever a push payload exists mLockMessage ends up non-null, either parsed or empty, so
        // the keyguard is notified.
        JSONObject messageJSON = pushData.optJSONObject("lostMessage");
        if (messageJSON != null) {
            Logger.debug("messageJSON: ", messageJSON);
            mLockMessage = FindDeviceKeyguardMsg.fromJSON(messageJSON);
        } else {
            Logger.debug("NULL messageJSON. ");
            mLockMessage = new FindDeviceKeyguardMsg(null, null);
        }
    }

    private static void notifyKeyguradNewMessage(Context context, FindDeviceKeyguardMsg lockMessage) {
        Bundle args = new Bundle();
        args.putString("notify_extra_key_update_message_content", lockMessage.toJSON().toString());
        FindDeviceKeyguardController.notify(context, 2, args);
    }

    public void onChangeFindDeviceStatus(FindDeviceKeyguardMsg lockMessage) {
        FindDeviceStatusManagerInternal.get(getContext()).lockLocal(getContext());
    }

    @Override
    public short onGetBinaryName() {
        // 0x00b is 11; the string name "lost" is the same one LostCommand uses.
        return 0x00b;
    }

    @Override
    public String onGetStringName() {
        return "lost";
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object reply) {
        if (reply instanceof JSONObject) return ((JSONObject) reply);
        // Any reply that is not a JSONObject is cast to GetNearInfoCommand.ReplyPayload, so other
        // payload types throw ClassCastException.
        return ((GetNearInfoCommand.ReplyPayload) reply).getJSONContent();
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();

        onChangeFindDeviceStatus(mLockMessage);

        if (mLockMessage != null) {
            notifyKeyguradNewMessage(getContext(), mLockMessage);
        }

        try {
            reply(new CommandReplyBuilder(getContext()).buildStatusReply(CommandType.LOST.getCode(), "phone", ComponentType.ALLDEVICES.getCode()));
        } catch (Exception e) {
            // A failed reply is only logged; the command still finishes.
            Logger.info("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }
}
