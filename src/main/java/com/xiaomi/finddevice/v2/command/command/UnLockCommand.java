/*
 * Handles an unlock command: it updates the device status with false, builds an unlock status
 * reply and sends it through reply. A failed reply is logged and the command finishes. Checked
 * exceptions from the status update or reply building are wrapped in a RuntimeException and
 * propagate out of execute, so in that case finishExecution is not reached.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import account.auth.CloudAuthClient;
import account.auth.FindService;
import app.bluetooth.FindDeviceEnums;
import app.device.common.TzIdProvider;
import app.proxy.Logger;
import finddevice.ServiceClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnLockCommand extends CommandBase2 {
    private static final int UNLOCK_COMMAND_NUMBER = 37;

    public UnLockCommand(Context mContext, CommandRequest request) {
        super(mContext, request);
    }

    @Override
    public String onGetStringName() {
        return "on_unlock";
    }

    @Override
    public short onGetBinaryName() {
        return UNLOCK_COMMAND_NUMBER;
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        try {
            // The status is updated before the reply is built, so any exception here means no
            // reply is sent at all.
            FindDeviceStatusManagerInternal.get(getContext()).update(getContext(), false);
            JSONObject result = new CommandReplyBuilder(getContext()).buildStatusReply(
                    FindDeviceEnums.CommandType.UNLOCK.getCode(),
                    "phone",
                    FindDeviceEnums.ComponentType.ALLDEVICES.getCode());
            // The prebuilt JSONObject is passed as the reply argument, and
            // onGetJSONReplyContentBody returns it unchanged as the body.
            reply(result);
        } catch (ReplyFailedException e) {
            Logger.i("Send reply failed. ");
        } catch (ServiceClient.ServiceException
                 | CloudAuthClient.AuthException
                 | FindService.ResponseException
                 | FindService.ApiException
                 | TzIdProvider.TzIdException
                 | IOException
                 | FindService.RequestException
                 | FindService.HttpException
                 | InterruptedException
                 | JSONException e) {
            // This also covers failures in CommandReplyBuilder. Runtime exceptions rethrown by
            // reply's network path propagate without being wrapped.
            throw new RuntimeException(e);
        }
        return StepResult.FINISHED;
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object reply) {
        // Any reply that is not a JSONObject is cast to GetNearInfoCommand.ReplyPayload, so other
        // argument types fail with a ClassCastException.
        if (reply instanceof JSONObject) {
            return (JSONObject) reply;
        }
        return ((GetNearInfoCommand.ReplyPayload) reply).getJSONContent();
    }
}
