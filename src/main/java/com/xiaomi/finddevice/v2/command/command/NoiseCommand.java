/*
 * Handles the noise command. The constructor reads the sender name, source device name and command
 * source from the push command content, and the message id from the push data; the source only
 * affects logging. onExecute asks NoiseBusiness to run the local phone noise and keeps whether it
 * succeeded. It then replies with no content of its own, while onGetJSONReplyContentBody builds a
 * NOISE or NOISE_FAILED reply from that flag and the message id.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import app.bluetooth.FindDeviceEnums.CommandType;
import app.bluetooth.FindDeviceEnums.ComponentType;
import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端上手机外放命令
 */
public class NoiseCommand extends CommandBase2 {

    private String mOperator;

    private String mSourceDeviceName;

    private boolean mCommandSucceed; // 执行成功标识

    private String mNoiseMsgId;

    public NoiseCommand(Context context, CommandRequest info) {
        super(context, info);
        if (info.pushPayload != null) {
            initWithPushData(info.pushPayload.commandContent);
            // optString gives "" when msgId is missing; without a push payload the operator,
            // device name and message id all stay null.
            mNoiseMsgId = info.pushPayload.pushData.optString("msgId");
        }
    }

    private void initWithPushData(JSONObject pushData) {
        mOperator = pushData.optString("fromUserName");
        mSourceDeviceName = pushData.optString("fromDeviceName");
        //Noise命令进行来源区分
        NoiseSource noiseSource = NoiseSource.fromLabel(pushData.optString("commandSource"));
        // fromLabel yields null for an empty or unrecognised label, which takes the unknown
        // branch.
        if (noiseSource != null) {
            switch (noiseSource) {
                case FIND_NATIVE:
                    Logger.info("noise command from FindNative");
                    break;
                case WEB:
                    Logger.info("noise command from Web");
                    break;
            }
        } else {
            Logger.info("Unknown command source");
        }
        Logger.warn("noise command" + mOperator + "mSourceDeviceName" + mSourceDeviceName);
    }
    //指令来源
    public enum NoiseSource {
        FIND_NATIVE("FindNative"),
        WEB("Web");

        public final String label;

        NoiseSource(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public static NoiseSource[] allValues() {
            return new NoiseSource[] { FIND_NATIVE, WEB };
        }
        /**
         * Labels match exactly and case-sensitively, e.g. "Web" returns WEB while "web" returns
         * null.
         */
        public static NoiseSource fromLabel(String label) {
            if (label == null) return null;
            for (NoiseSource source : NoiseSource.values()) {
                if (source.label.equals(label)) return source;
            }
            return null;
        }
    }

    @Override
    public short onGetBinaryName() {
        return 1;
    }

    @Override
    public String onGetStringName() {
        return "noise";
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object reply) throws JSONException {
        // The argument is ignored and the result depends only on mCommandSucceed, which stays
        // false until onExecute sets it, so any earlier call reports NOISE_FAILED.
        if (mCommandSucceed) return new CommandReplyBuilder(getContext()).buildNoiseReply(CommandType.NOISE.getCode(), "phone", ComponentType.ALLDEVICES.getCode(), mNoiseMsgId);
        else return new CommandReplyBuilder(getContext()).buildNoiseReply(CommandType.NOISE_FAILED.getCode(), "phone", ComponentType.ALLDEVICES.getCode(), mNoiseMsgId);
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        // An empty or missing device name is passed as null rather than "".
        if (mSourceDeviceName != null && !mSourceDeviceName.isEmpty()){
           mCommandSucceed = NoiseBusiness.getInstance(getContext()).doLocalPhoneNoise(mOperator, mSourceDeviceName, mNoiseMsgId, false); // 自己执行操作
        } else {
            mCommandSucceed = NoiseBusiness.getInstance(getContext()).doLocalPhoneNoise(mOperator, null, mNoiseMsgId, false); // 自己执行操作
        }
        try {
            // null carries no body of its own; onGetJSONReplyContentBody ignores its argument.
            reply(null);
        } catch (ReplyFailedException e) {
            Logger.info("Send reply failed. ");
        }
        return StepResult.FINISHED;
    }
}
