/*
 * Runs a two-step mission for the separate-notify feature of one paired device.
 * updateNotifyInfoTask first requires isIOSAppRunning for appleLyaFid. It then sends featureStatus
 * to the cloud for appleFid and stores "enable" or "disable" locally. getNextTask then chains
 * sendCmdToPairedDevice, which sends a separate-notify command over the Lyra channel and ends on
 * either callback. getNextTaskOnError returns null, so an error in the first task ends the chain
 * without sending the command.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import response.ResponseSpecResult;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;

import app.device.CommandBuilder;

import app.proxy.Logger;

import devicepair.state.PairedDeviceStateManager;

import java.util.HashMap;
import java.util.Map;

import callback.CommandCallback2;
import protocol.spec.RequestSpecParams;

public class UpdateAppleNotifyMission extends Mission {


    private static final String TAG = "UpdateAppleNotifyMission";
    private final Context context;
    private final String appleFid;
    private final String appleLyaFid;
    private final boolean featureStatus;
    private final FDevice fDevice;

    public UpdateAppleNotifyMission(MissionStateListener listener, Context context, FDevice fDevice, String appleFid, String appleLyaFid, boolean featureStatus) {
        super(listener);
        this.context = context;
        this.fDevice = fDevice;
        this.appleFid = appleFid;
        this.appleLyaFid = appleLyaFid;
        this.featureStatus = featureStatus;
    }

    /**
     * The first task gets null input params; its data comes from the mission's constructor
     * arguments.
     */
    @Override
    public Task createFirstTask() {
        // appleLyaFid is used for the check that the iOS app is running and as the channel's extra
        // data (the iPhone's device id), and appleFid for the cloud call and the local status.
        return new updateNotifyInfoTask(null, context, appleFid, appleLyaFid, featureStatus);
    }

    /**
     * There is no recovery step: an error in any task yields no further task.
     */
    @Override
    public Task getNextTaskOnError(Task curTask, ErrorEvent errorEvent) {
        return null;
    }

    /**
     * The result is ignored; after sendCmdToPairedDevice, or any other task, null ends the chain.
     */
    @Override
    public Task getNextTask(Task curTask, Object result) {
        if (curTask instanceof updateNotifyInfoTask) {
            return new sendCmdToPairedDevice(null, appleFid, appleLyaFid, featureStatus);
        }
        return null;
    }

    public static class updateNotifyInfoTask extends Task {

        private final Context appContext;
        private final String appleFid;
        private final String appleLyaFid;
        private final boolean featureStatus;

        public updateNotifyInfoTask(Object inputParams, Context context, String appleFid, String appleLyaFid, boolean featureStatus) {
            super(inputParams);
            // Keeps the application context rather than the caller's, since the task holds it for
            // its whole run.
            appContext = context.getApplicationContext();
            this.appleFid = appleFid;
            this.appleLyaFid = appleLyaFid;
            this.featureStatus = featureStatus;
        }

        @Override
        public void run(Object preTaskOutputParams) {
            // Created before the try, so it is released in finally on every path, including the
            // early throw below.
            final CloudApi cloudApi = CloudApi.create(appContext, DeviceTypeBasedFactory.getDeviceCredentialManager(appContext));
            try {
                // This check runs before the cloud call, so when the app is not running nothing is
                // sent or stored.
                if (!PairedDeviceStateManager.getInstance().isIOSAppRunning(appleLyaFid)) {
                    Logger.debug(TAG, "IOSAppRunning is not bounded");
                    throw new RuntimeException("IOSAppRunning is not bounded");
                }
                cloudApi.notifyAppleDeviceSeparate(appleFid, featureStatus);
                // Maps true to "enable" and false to "disable" for the local record.
                final String status = featureStatus ? "enable" : "disable";
                boolean updateSuccess = DeviceDataManager.INSTANCE.updateDeviceSeparateInfoStatusSync(appleFid, status);

                Map<String, Object> outputParams = new HashMap<>();
                // A failed local update finishes with null instead of the empty map, and the cloud
                // change already made is not undone.
                if (updateSuccess) {
                    doFinish(outputParams);
                } else {
                    Logger.error(TAG, "Failed to update device separate info for " + appleFid);
                    doFinish(null);
                }
            } catch (Exception e) {
                // Every exception, including the one thrown above, is rethrown wrapped, and
                // doFinish is not called on this path.
                throw new RuntimeException(e);
            } finally {
                cloudApi.release();
            }
        }
    }

    public static class sendCmdToPairedDevice extends Task {

        private final String appleFid;
        private final String appleLyaFid;
        private final boolean featureStatus;

        public sendCmdToPairedDevice(Object inputParams, String appleFid, String appleLyaFid, boolean featureStatus) {
            super(inputParams);
            this.appleFid = appleFid;
            this.appleLyaFid = appleLyaFid;
            this.featureStatus = featureStatus;
        }

        @Override
        public void run(Object preTaskOutputParams) {
            // Addresses the command by putting appleLyaFid into the channel's extra data.
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setExtraData(appleLyaFid);
            channelInfo.setChannel("channel_lyr_iphone");

            try {
                // Rechecked because the app may have stopped since the first task; if it is not
                // running, the task finishes with null and sends nothing.
                if (PairedDeviceStateManager.getInstance().isIOSAppRunning(appleLyaFid)) {
                    RequestSpecParams cmd = CommandBuilder.buildSeparateNotify(featureStatus);
                    // The send is asynchronous, so run returns before the task finishes; doFinish
                    // comes from one of the callbacks.
                    CmdSender.INSTANCE.sendCmdOwner(
                            channelInfo, null, cmd,
                            new CommandCallback2() {
                                @Override
                                public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                                    Logger.debug(TAG, "responseSpecResult : " + responseSpecResult.toString());
                                    doFinish(null);
                                }

                                @Override
                                public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                                    Logger.error(TAG, "onErrCode - errorCode : " + errorCode + ", errorMsg: " + errorMsg);
                                    // An error code ends the task the same way as a response, with
                                    // null output.
                                    doFinish(null);
                                }
                            });
                } else {
                    Logger.debug(TAG, "IOSAppRunning is not bounded");
                    doFinish(null);
                }
            } catch (Exception e) {
                // An exception here is only logged, and doFinish is not called on this path.
                Logger.error("Failed to check ACL connection", e);
            }
        }
    }
}
