/*
 * Handles an unbind command in three steps: it closes the local find-device state, sends an unbind
 * status reply, and then refreshes the cloud device list and the shared member list. Each of the
 * last two steps catches every exception on its own, so a failed reply does not stop the list
 * refresh. The command always finishes synchronously.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.bluetooth.FindDeviceEnums;
import app.proxy.Logger;

import org.json.JSONObject;

public class UnbindCommand extends CommandBase2 {

    public UnbindCommand(Context mContext, CommandRequest request) {
        super(mContext, request);
    }

    @Override
    public String onGetStringName() {
        return "unbind";
    }

    @Override
    public short onGetBinaryName() {
        // The binary reply body for this command is the two bytes 0x00 0x04.
        return 4;
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();

        // Runs before and outside the try blocks, so the local state is closed even if the reply
        // or the list refresh later fails. An exception thrown here propagates out of execute.
        FindDeviceStatusManagerInternal.get(getContext()).closeLocal(getContext());

        try {
            JSONObject result = new CommandReplyBuilder(getContext()).buildStatusReply(
                    FindDeviceEnums.CommandType.UNBIND.getCode(),
                    "phone",
                    FindDeviceEnums.ComponentType.ALLDEVICES.getCode());
            reply(result);
        } catch (Exception e) {
            Logger.i("Send reply failed. ");
        }
        try {
            DeviceListBusiness.getInstance().onlyUpdateCloudList();
            SharedMemberBusiness.getInstance().updateMemberList();
        } catch (Exception e) {
            Logger.i("UnbindCommand error" + e);
        }
        return StepResult.FINISHED;
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object reply) {
        // Same body rule as UnLockCommand: a JSONObject argument is used as the body as-is;
        // anything else is treated as a GetNearInfoCommand.ReplyPayload.
        if (reply instanceof JSONObject) {
            return (JSONObject) reply;
        }
        return ((GetNearInfoCommand.ReplyPayload) reply).getJSONContent();
    }

}
