/*
 * Closes offline find for an accessory as a three-step task driven by runTaskAtStep: fill a
 * missing fid and key pair from the device stored for the current user, ask the cloud to turn
 * offline find off, then send an offline-disable command to the accessory and block until its
 * callback answers. Each step writes a stage success or error code onto the shared
 * AccessoryCloseBean, which onFinish hands to doFinish. A failure in either of the first two steps
 * breaks the task, so no device command is sent. Subclasses can override needSendCloseCmd to skip
 * the device command.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import response.ResponseSpecResult;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.protocol.AccessoryOfflineCloseResult;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.OwnerChecker;

import java.util.concurrent.CountDownLatch;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import encoding.Base64Util;

import app.proxy.Logger;

import app.device.CommandBuilder;
import callback.CommandCallback2;

public abstract class ACloseAccessoryOfflineFindTask extends StepTask {

    private static final String TAG = "CloseAccessoryOperation_ACloseAccessoryOfflineFindTask";
    /**
     * Separate tag for the per-step elapsed-time logs, so timing lines can be filtered apart from
     * the operational ones.
     */
    private static final String TAG2 = "CloseAccessoryOperation_ACloseAccessoryOfflineFindTask_CostTime";
    private final AccessoryCloseBean mParams;
    /**
     * Count of one: whichever callback fires first releases the thread waiting in
     * sendCloseFindCommand.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private AccessoryOfflineCloseResult accessoryOfflineCloseResult;

    public ACloseAccessoryOfflineFindTask(AccessoryCloseBean params) {
        super(params);
        this.mParams = params;
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep currentStep) throws TaskException {
        // A null step means the task is just starting; the first step is returned without doing
        // any work.
        if (null == currentStep) {
            return ACloseAccessoryOfflineFindTaskStep.FILL_CLOSE_OFFLINE_PARAMS;
        }

        if (ACloseAccessoryOfflineFindTaskStep.FILL_CLOSE_OFFLINE_PARAMS == currentStep) {
            long startTime1 = System.currentTimeMillis();
            fillCloseOfflineParams();
            Logger.i(TAG2, "fillCloseOfflineParams cost time : " + (System.currentTimeMillis() - startTime1));
            return ACloseAccessoryOfflineFindTaskStep.CLOSE_OFFLINE_FIND;

        } else if (ACloseAccessoryOfflineFindTaskStep.CLOSE_OFFLINE_FIND == currentStep) {
            long startTime2 = System.currentTimeMillis();
            closeCloudOfflineFind();
            Logger.i(TAG2, "closeCloudOfflineFind cost time : " + (System.currentTimeMillis() - startTime2));
            return ACloseAccessoryOfflineFindTaskStep.SEND_CLOSE_OFFLINE_FIND_CMD;

        } else if (ACloseAccessoryOfflineFindTaskStep.SEND_CLOSE_OFFLINE_FIND_CMD == currentStep) {
            long startTime3 = System.currentTimeMillis();
            sendCloseFindCommand();
            Logger.i(TAG2, "sendCloseFindCommand cost time : " + (System.currentTimeMillis() - startTime3));
            // No further step is returned, so the sequence ends after the device command.
            return null;
        } else {
            // Step objects are compared by identity, so any step instance other than the three
            // constants lands here.
            throw new IllegalStateException("should not reach here");
        }
    }

    public void fillCloseOfflineParams() throws TaskException {
        try {
            // The device record is only dereferenced when fid or key info is missing; if the
            // lookup yields null at that point, the resulting exception falls into the catch
            // below.
            FDevice fDevice = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac());

            // Values already on the bean take precedence; only null fields are filled from the
            // stored device.
            if (null == mParams.getFid()) {
                mParams.setFid(fDevice.getFid());
            }

            if (null == mParams.getKeyInfo()) {
                byte[] primaryKey = null;
                // The primary key is optional and stays null in KeyInfo when absent, while the
                // secondary key is always decoded.
                if (null != fDevice.getSessionInfo().getPrimaryKey()) {
                    primaryKey = Base64Util.decode(fDevice.getSessionInfo().getPrimaryKey());
                }
                KeyInfo keyInfo = new KeyInfo(primaryKey, Base64Util.decode(fDevice.getSessionInfo().getSecondaryKey()));
                mParams.setKeyInfo(keyInfo);
            }
        } catch (Exception e) {
            // Every failure while filling, including a lookup or decode error, is reported as
            // stage code 1201 before the task is broken.
            mParams.setStageErrorCode(1201);
            breakTaskByException(new IllegalStateException("fill close offline params failed, abort task." + e));
        }
    }

    /**
     * Only NotOwnerException is caught here. Other runtime exceptions propagate to the caller
     * unchanged.
     */
    public void closeCloudOfflineFind() throws TaskException {
        try {
            // 在这里处理了云端错误
            accessoryOfflineCloseResult = FindDeviceStatusManagerInternal.get(mParams.getContext()).closeAccessoryOfflineFind(mParams.getContext(), mParams.getFid());
            // Only the exact status "enable" counts as a cloud failure; a null or any other status
            // takes the else branch and is recorded as success 1210.
            if ("enable".equals(accessoryOfflineCloseResult.offlineFindStatus)) {
                mParams.setStageErrorCode(1211);
                // 云端关闭失败，直接 break，不发 close 指令
                breakTaskByException(new IllegalStateException("close cloud offline find failed, status is enable, abort task"));
            } else {
                mParams.setCloseOfflineCloudFindResponse(accessoryOfflineCloseResult);
                mParams.setStageSuccessCode(1210);
            }
        } catch (OwnerChecker.NotOwnerException e) {
            Logger.e(TAG, "close cloud offline find failed : " + e);
            mParams.setStageErrorCode(1211);
            breakTaskByException(new IllegalStateException("close cloud offline find failed" + e));
        }
    }

    /**
     * When needSendCloseCmd returns false, the method logs and returns without sending the
     * command.
     */
    public void sendCloseFindCommand() throws TaskException {
        if (!needSendCloseCmd()) {
            Logger.i(TAG, "not need send close offline cmd, abort");
            return;
        }

        // The channel carries the MAC as the EDR address, the fid, the channel of the accessory
        // type and the bean's lyra did as extra data.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setEdrAddress(mParams.getMac());
        channelInfo.setFid(mParams.getFid());
        channelInfo.setChannel(mParams.getAccessoryType().getChannel());
        channelInfo.setExtraData(mParams.getLyraDid());
        // The command is sent asynchronously; the result arrives through one of the two callbacks
        // below, which may run on another thread.
        CmdSender.INSTANCE.sendCmdOwner(channelInfo, mParams.getKeyInfo(), CommandBuilder.buildOfflineDisable(), new CommandCallback2() {
            @Override
            public void onCommandResponse(String mac, String fid, ResponseSpecResult responseSpecResult, byte[] extraData) {
                Logger.i(TAG,"send close earphone offline find spec response success - responseSpecResult : " + responseSpecResult.toString());
                // The response is stored before countDown, so the thread returning from await sees
                // it.
                mParams.setCloseOfflineAccessoryResponse(responseSpecResult);
                mParams.setStageSuccessCode(1220);
                latch.countDown();
            }

            @Override
            public void onErrCode(String mac, String fid, Long nonceTs, Integer errorCode, String errorCodeMsg) {
                Logger.e(TAG,"send close earphone offline find spec response failed - errorCode : " + errorCode + ", errorMsg: " + errorCodeMsg);
                // A device-side error records 1221 but does not break the task;
                // sendCloseFindCommand still returns normally once the latch opens.
                mParams.setStageErrorCode(1221);
                latch.countDown();
            }
        });
        try {
            // No timeout is given: the wait lasts until a callback fires or the thread is
            // interrupted.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt records 1223, restores the interrupt flag and breaks the task.
            mParams.setStageErrorCode(1223);
            Thread.currentThread().interrupt();
            breakTaskByException(new IllegalStateException("wait close offline cmd result interrupted, abort task." + e));
        }
    }

    @Override
    public void onFinish() {
        // The bean passed on holds the stage code of the last step that set one.
        doFinish(mParams);
    }

    /**
     * Defaults to sending the command; an override returning false makes the third step log and
     * return without sending.
     */
    public boolean needSendCloseCmd() throws TaskException {
        return true;
    }

    /**
     * Step markers whose names are passed to RunTaskStep; runTaskAtStep matches them by reference,
     * so only these constants are recognised.
     */
    public static class ACloseAccessoryOfflineFindTaskStep extends RunTaskStep {

        public static final ACloseAccessoryOfflineFindTaskStep FILL_CLOSE_OFFLINE_PARAMS = new ACloseAccessoryOfflineFindTaskStep("FILL_CLOSE_OFFLINE_PARAMS");

        public static final ACloseAccessoryOfflineFindTaskStep CLOSE_OFFLINE_FIND = new ACloseAccessoryOfflineFindTaskStep("CLOSE_OFFLINE_FIND");

        public static final ACloseAccessoryOfflineFindTaskStep SEND_CLOSE_OFFLINE_FIND_CMD = new ACloseAccessoryOfflineFindTaskStep("SEND_CLOSE_OFFLINE_FIND_CMD");

        public ACloseAccessoryOfflineFindTaskStep(String step) {
            super(step);
        }
    }
}
