/*
 * Stops a phone noise identified by the noiseMsgId taken from the push payload, then sends one
 * reply whose JSON type code reports whether the stop succeeded. The command always finishes
 * synchronously, whether or not the reply could be sent.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import app.bluetooth.FindDeviceEnums;
import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;

import org.json.JSONException;
import org.json.JSONObject;

public class StopNoiseCommand extends CommandBase2 {
    private static final int STOP_NOISE_COMMAND_TYPE = 8;

    private final String noiseMsgId;

    /**
     * Set in onExecute before reply runs, because onGetJSONReplyContentBody reads it while the
     * reply is being built.
     */
    private boolean commandSucceed = false;


    public StopNoiseCommand(Context context, CommandRequest commandRequest) {
        super(context, commandRequest);

        noiseMsgId = commandRequest.pushPayload.pushData.optString("noiseMsgId");

    }

    @Override
    public short onGetBinaryName() {
        return STOP_NOISE_COMMAND_TYPE;
    }

    @Override
    public String onGetStringName() {
        return "stopPhoneNoise";
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        // The stop result has to be recorded first, because reply below calls
        // onGetJSONReplyContentBody, which chooses the success or failure code from it.
        commandSucceed = NoiseBusiness.getInstance(getContext()).stopPhoneNoise(noiseMsgId);

        try {
            // Passes null because the reply body is built from fields rather than from the
            // argument. A failed reply is only logged, and the command still finishes.
            reply(null);
        } catch (ReplyFailedException e) {
            Logger.i("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object reply) throws JSONException {
        // Both branches report the same component and noiseMsgId; only the command type code
        // differs, STOP_NOISE on success and NOISE_FAILED otherwise.
        if (commandSucceed) {
            return new CommandReplyBuilder(getContext()).buildNoiseReply(
                    FindDeviceEnums.CommandType.STOP_NOISE.getCode(),
                    "phone",
                    FindDeviceEnums.ComponentType.ALLDEVICES.getCode(), noiseMsgId);
        } else {
            return new CommandReplyBuilder(getContext()).buildNoiseReply(
                    FindDeviceEnums.CommandType.NOISE_FAILED.getCode(),
                    "phone",
                    FindDeviceEnums.ComponentType.ALLDEVICES.getCode(), noiseMsgId);
        }

    }
}
