/*
 * Carries out a remote lock. The constructor turns the optional lostMessage in the push command
 * content into a keyguard message, an empty one when the key is absent. onExecute then marks the
 * device locked, hands the message to the keyguard, replies a LOST status and finishes.
 * onChangeFindDeviceStatus is the hook subclasses replace to change how the status is set.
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

public class LockCommand extends CommandBase2 {

    private FindDeviceKeyguardMsg mLockMessage; // 锁定时的一些消息

    public LockCommand(Context context, CommandRequest info) {
        super(context, info);
        if (info.pushPayload != null) {
            initWithPushData(info.pushPayload.commandContent);
        }
    }

    private void initWithPushData(JSONObject pushData) {
        Logger.debug("initWithPushData. " + pushData);
        // optJSONObject returns null for a missing or non-object value, which leads to the empty
        // message below.
        JSONObject messageJSON = pushData.optJSONObject("lostMessage");
        if (messageJSON != null) {
            Logger.info("messageJSON: ", messageJSON);
            mLockMessage = FindDeviceKeyguardMsg.fromJSON(messageJSON);
        } else {
            Logger.info("NULL messageJSON. ");
            mLockMessage = new FindDeviceKeyguardMsg(null, null);
        }
    }

    private static void notifyKeyguradNewMessage(Context context, FindDeviceKeyguardMsg lockMessage) {
        Bundle args = new Bundle();
        args.putString("notify_extra_key_update_message_content", lockMessage.toJSON().toString());
        // The message travels as its JSON text under a fixed extra key.
        FindDeviceKeyguardController.notify(context, 2, args);
    }

    public void onChangeFindDeviceStatus(FindDeviceKeyguardMsg lockMessage) {
        FindDeviceStatusManagerInternal.get(getContext()).lockLocal(getContext());
    }

    @Override
    public short onGetBinaryName() {
        return 2;
    } // 指令标识 CommandName

    @Override
    public String onGetStringName() {
        return "lock";
    } // 命令名字 CommandName

    @Override
    public StepResult onExecute() {
        super.onExecute();

        onChangeFindDeviceStatus(mLockMessage); // 更新 FindDeviceStatus 上锁

        // mLockMessage is null only when the request had no push payload, and then the keyguard is
        // not notified.
        if (mLockMessage != null) {
            notifyKeyguradNewMessage(getContext(), mLockMessage); // Keygurad 展示
        }

        try {
            reply(new CommandReplyBuilder(getContext()).buildStatusReply(CommandType.LOST.getCode(), "phone", ComponentType.ALLDEVICES.getCode()));
        } catch (Exception e) {
            Logger.info("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }
}
