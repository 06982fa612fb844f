/*
 * Sends a start-noise or stop-noise command to a device identified by the DID in its
 * AppleDeviceInfo, as a single-task mission. The task builds a ChannelInfo on the
 * "channel_lyr_iphone" channel, with that DID as extra data. It picks buildNoise or buildStopNoise
 * from isNoise and sends the request through CmdSender. It finishes asynchronously from the
 * command callback: with the response's ResultCode when a response arrives, or with null on an
 * error code or when the DID cannot be found.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import response.ResponseSpecResult;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.FDevice;

import app.device.CommandBuilder;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;

import app.proxy.Logger;

import callback.CommandCallback2;

import protocol.spec.RequestSpecParams;

import wearable.protocol.ResultCode;

public class DoIphoneMission extends Mission {

    private static final String TAG = "DoIphoneMission";
    Context context;
    boolean isNoise;
    FDevice device;

    public DoIphoneMission(MissionStateListener listener, Context context, boolean isNoise, FDevice device) {
        super(listener);
        this.context = context;
        this.isNoise = isNoise;
        this.device = device;
    }

    @Override
    public Task createFirstTask() {
        // The task starts with no previous result, and it reduces the caller's context to the
        // application context.
        return new IphoneNoiseTask(null, context, isNoise, device);
    }

    @Override
    public Task getNextTask(Task done, Object doneResult) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task done, ErrorEvent error) {
        return null;
    }

    public static class IphoneNoiseTask extends Task {
        private final Context appContext;
        private final FDevice device;
        private boolean isNoise;

        public IphoneNoiseTask(Object lastTaskResult, Context context, boolean isNoise, FDevice device) {
            super(lastTaskResult);
            this.appContext = context.getApplicationContext();
            this.device = device;
            this.isNoise = isNoise;
        }

        @Override
        public void run(Object lastTaskResult) {

            ChannelInfo channelInfo = new ChannelInfo();
            // device must be non-null, because getAppleDeviceInfo is called on it without a check.
            AppleDeviceInfo devices = device.getAppleDeviceInfo();
            // A missing AppleDeviceInfo or DID ends the task at once with null. That is the same
            // result a command error produces, so the result alone does not tell these cases
            // apart.
            if (devices == null) {
                Logger.debug(TAG, "appleDeviceInfo is null");
                doFinish(null);
                return;
            }
            String lyrDid = devices.getDeviceLyraDid();
            if (lyrDid == null) {
                Logger.debug(TAG, "deviceLyraDid is null");
                doFinish(null);
                return;
            }
            channelInfo.setExtraData(lyrDid);
            channelInfo.setChannel("channel_lyr_iphone");
            RequestSpecParams specParams;
            if (isNoise) {
                specParams = CommandBuilder.buildNoise();
            } else {
                specParams = CommandBuilder.buildStopNoise();
            }

            // The task does not finish when run returns. It finishes only when one of the two
            // callbacks below calls doFinish.
            CmdSender.INSTANCE.sendCmdOwner(channelInfo, null, specParams, new CommandCallback2() {
                @Override
                public void onCommandResponse(String eid, String fid, ResponseSpecResult result, byte[] eventData) {
                    Logger.debug(TAG, "isNoise" + isNoise + " responseSpecResult : " + result.toString());
                    ResultCode response = result.getResponseCode();
                    // The task finishes with the raw ResultCode, whether or not it is SUCCESS, and
                    // leaves its interpretation to whoever consumes the result.
                    doFinish(response);

                    if (ResultCode.SUCCESS == response) {
                    }
                }

                @Override
                public void onErrCode(String eid, String fid, Long code, Integer errorCode, String errorMsg) {
                    Logger.error(TAG, "isNoise" + isNoise + " onErrCode - errorCode : " + errorCode + ", errorMsg: " + errorMsg);

                    doFinish(null);
                }
            });
        }
    }
}
