/*
 * Turns off find for an accessory as a three-stage task driven by runTaskAtStep: resolve the
 * device and its session keys, close find on the cloud, then send an unbind command to the
 * accessory and wait for its reply. All stages read and write the shared AccessoryCloseBean, which
 * carries the MAC, fid, key info, responses and the latest stage success or error code. A failing
 * stage records its code on the bean and aborts through breakTaskByException. Subclasses can
 * override needCloseFindCloud or needSendCloseCmd to skip a stage.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.protocol.AccessoryCloseResult;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.OwnerChecker;

import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.device.CommandBuilder;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import app.proxy.Logger;

import finddevice.ServiceClient;

import encoding.Base64Util;

import response.ResponseSpecResult;

import callback.CommandCallback2;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * 关闭挂机查找相关Task
 *
 */
public abstract class ACloseAccessoryFindTask extends StepTask {
    private static final String TAG = "CloseAccessoryOperation_ACloseAccessoryFindTask";

    /**
     * Holds the task's inputs and is also where each stage leaves its result codes and responses,
     * which doFinish later receives.
     */
    private final AccessoryCloseBean mParams;
    /**
     * Count of one, so the first callback of either kind releases the wait in
     * sendCloseFindCommand.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Set in fillCloseParams; protected so subclasses can read the resolved device.
     */
    protected FDevice device;
    private AccessoryCloseResult accessoryCloseResult;

    //关闭步骤
    public static class ACloseAccessoryFindTaskStep extends StepTask.RunTaskStep {
        // 填充关闭参数
        public final static ACloseAccessoryFindTaskStep FILL_CLOSE_PARAMS = new ACloseAccessoryFindTaskStep("FILL_CLOSE_PARAMS");
        // 关闭云查找
        public final static ACloseAccessoryFindTaskStep CLOSE_CLOUD_FIND = new ACloseAccessoryFindTaskStep("CLOSE_CLOUD_FIND");
        // 发送关闭挂机查找
        public final static ACloseAccessoryFindTaskStep SEND_CLOSE_FIND_COMMAND = new ACloseAccessoryFindTaskStep("SEND_CLOSE_FIND_COMMAND");

        public ACloseAccessoryFindTaskStep(String name) {
            super(name);
        }
    }

    /**
     * Hands the bean to StepTask and keeps a typed reference for the stages here.
     */
    public ACloseAccessoryFindTask(AccessoryCloseBean params) {
        super(params);
        mParams = params;
    }

    @Override
    public void onFinish() {
        doFinish(mParams);
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep step) throws TaskException {
        if (step == null) {
            return ACloseAccessoryFindTaskStep.FILL_CLOSE_PARAMS;
        }

        if (ACloseAccessoryFindTaskStep.FILL_CLOSE_PARAMS == step) {
            fillCloseParams();
            return ACloseAccessoryFindTaskStep.CLOSE_CLOUD_FIND;
        } else if (ACloseAccessoryFindTaskStep.CLOSE_CLOUD_FIND == step) {
            closeCloudFind();
            return ACloseAccessoryFindTaskStep.SEND_CLOSE_FIND_COMMAND;
        } else if (ACloseAccessoryFindTaskStep.SEND_CLOSE_FIND_COMMAND == step) {
            sendCloseFindCommand();
        } else {
            throw new IllegalStateException("should not reach here");
        }
        return null;
    }

    /**
     * 填充关闭参数
     */
    public void fillCloseParams() throws TaskException {
        try {
            // Uses the device on the bean if present, otherwise looks it up by MAC for the current
            // user. A null result fails at getFid, which the catch below turns into error 1100.
            device = mParams.getDevice();
            if (device == null) {
                device = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac());
            }
            mParams.setFid(device.getFid());
            // The primary key is optional and stays null when the session has none, while the
            // secondary key is always decoded.
            byte[] primaryKey = null;
            if (device.getSessionInfo().getPrimaryKey() != null) {
                primaryKey = Base64Util.decode(device.getSessionInfo().getPrimaryKey());
            }
            mParams.setKeyInfo(new KeyInfo(primaryKey, Base64Util.decode(device.getSessionInfo().getSecondaryKey())));
        } catch (Exception e) {
            mParams.setStageErrorCode(1100);
            breakTaskByException(new IllegalStateException("fill close params failed, abort task. exception - " + e));
        }
    }

    /**
     * 是否需要关闭find云
     *
     * @return true / false
     */
    public boolean needCloseFindCloud() throws TaskException {
        return true;
    }

    /**
     * 关闭find云
     */
    public void closeCloudFind() throws TaskException {
        // Skipping leaves no stage code set and accessoryCloseResult null.
        if (!needCloseFindCloud()) {
            Logger.warn(TAG, "not need close find cloud, abort");
            return;
        }
        try {
            accessoryCloseResult = FindDeviceStatusManagerInternal.get(mParams.getContext()).closeAccessoryFind(mParams.getContext(), mParams.getFid(), mParams.getAccessoryType().getValue());
            // A status of "on" means the cloud still has find enabled, so it counts as failure
            // 1111; any other status is stored as the close response with success 1110.
            if ("on".equals(accessoryCloseResult.status)) {
                mParams.setStageErrorCode(1111);
                breakTaskByException(new IllegalStateException("close cloud find failed, state is on, abort task"));
            } else {
                mParams.setCloseCloudResponse(accessoryCloseResult);
                mParams.setStageSuccessCode(1110);
            }
        } catch (SocketException e) {
            Logger.warn(TAG, "close cloud find failed : " + e);
            mParams.setStageErrorCode(1003);
            breakTaskByException(new IllegalStateException("close cloud find failed, abort task"));
        } catch (OwnerChecker.NotOwnerException | ServiceClient.ServiceException | FindService.ResponseException | FindService.ApiException | JSONException | IOException | FindService.RequestException | InterruptedException | FindService.HttpException | CloudAuthClient.MissingCredentialException e) {
            Logger.warn(TAG, "close cloud find failed : " + e);
            mParams.setStageErrorCode(1111);
            breakTaskByException(new IllegalStateException("close cloud find failed, abort task"));
        }
    }

    /**
     * 是否需要发送关闭命令
     *
     * @return true / false
     */
    public boolean needSendCloseCmd() throws TaskException {
        return true;
    }

    /**
     * 发送关闭挂机查找指令
     */
    public void sendCloseFindCommand() throws TaskException {
        if (!needSendCloseCmd()) {
            Logger.warn(TAG, "not need send close cmd, abort");
            return;
        }
        // The command target combines the MAC as EDR address, the fid set in the first stage, the
        // channel of the accessory type and the bean's Lyra did as extra data.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setEdrAddress(mParams.getMac());
        channelInfo.setFid(mParams.getFid());
        channelInfo.setChannel(mParams.getAccessoryType().getChannel());
        channelInfo.setExtraData(mParams.getLyraDid());
        CmdSender.INSTANCE.sendCmdOwner(channelInfo, mParams.getKeyInfo(), CommandBuilder.buildUnbind(), new CommandCallback2() {
            // Stores the spec response and success 1120 before releasing the wait.
            @Override
            public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                Logger.info(TAG, "send close accessory find spec response success - responseSpecResult : " + responseSpecResult.toString());
                mParams.setCloseAccessoryResponse(responseSpecResult);
                mParams.setStageSuccessCode(1120);
                latch.countDown();
            }

            // An error only records 1121 and releases the wait; the task is not broken here, so
            // after the wait the step still ends the chain normally.
            @Override
            public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                Logger.warn(TAG, "send close accessory find spec response failed - errorCode : " + errorCode + ", errorMsg: " + errorMsg);
                mParams.setStageErrorCode(1121);
                latch.countDown();
            }
        });
        try {
            // Blocks with no timeout until one callback fires; an interrupt records 1123 and
            // breaks the task.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mParams.setStageErrorCode(1123);
            breakTaskByException(new IllegalStateException("wait close accessory find response interrupted, abort task"));
        }
    }
}
