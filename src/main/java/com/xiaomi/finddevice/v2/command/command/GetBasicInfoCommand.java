/*
 * Answers the "getBasicInfo" command (binary name 0x0a, which is 10) with a status reply built for
 * all devices on the phone component.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.FindDeviceEnums;
import app.proxy.Logger;

public class GetBasicInfoCommand extends CommandBase2 {
    private static final int GET_BASIC_INFO_COMMAND_TYPE = 0x0a;

    public GetBasicInfoCommand(Context ctx, CommandRequest info) {
        super(ctx, info);
    }

    @Override
    public short onGetBinaryName() {
        return GET_BASIC_INFO_COMMAND_TYPE;
    }

    @Override
    public String onGetStringName() {
        return "getBasicInfo";
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        try {
            // Any exception from building or sending the reply, including JSON errors, is only
            // logged, and the command finishes either way.
            reply(new CommandReplyBuilder(getContext()).buildStatusReply(
                    FindDeviceEnums.CommandType.GET_BASIC_INFO.getCode(),
                    "phone",
                    FindDeviceEnums.ComponentType.ALLDEVICES.getCode()
            ));
        } catch (Exception e) {
            Logger.info("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object arg) throws JSONException {
        return new CommandReplyBuilder(getContext()).buildStatusReply(
                FindDeviceEnums.CommandType.GET_BASIC_INFO.getCode(),
                "phone",
                FindDeviceEnums.ComponentType.ALLDEVICES.getCode()
        );
    }
}
