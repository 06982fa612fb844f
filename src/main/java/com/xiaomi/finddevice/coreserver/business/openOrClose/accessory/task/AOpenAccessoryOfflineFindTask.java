/*
 * Enables offline finding for an accessory as a fixed chain of steps that runTaskAtStep walks in
 * order: check the setting, fill the fid and session keys, ask the cloud to open offline find,
 * send the enable command to the accessory, then report the setup stage to the cloud. Each step
 * writes a stage success or error code onto the shared AccessoryOpenBean, and a fatal failure
 * stops the chain through breakTaskByException. The cloud result from the open step feeds the send
 * step, and the send step sets the flag and stage value that the report step uploads.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import response.ResponseSpecResult;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.SpecResponseParseHelper;
import com.xiaomi.finddevice.protocol.AccessoryOfflineOpenResult;
import com.xiaomi.finddevice.protocol.AccessoryOpenResult;
import com.xiaomi.finddevice.protocol.CloudOfflineFindInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.OwnerChecker;

import account.auth.CloudApi;

import java.util.concurrent.CountDownLatch;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import encoding.Base64Util;

import app.bluetooth.OfflineFindSettings;
import app.bluetooth.EidGenerator;

import app.proxy.Logger;

import protocol.spec.RequestSpecParams;

import callback.CommandCallback2;

import app.device.CommandBuilder;

/**
 * @Description 配件开启离线寻回任务
 */
public abstract class AOpenAccessoryOfflineFindTask extends StepTask {


    private static final String TAG = "OpenAccessoryOperation_AOpenAccessoryOfflineFindTask";
    private static final String TAG2 = "OpenAccessoryOperation_AOpenAccessoryOfflineFindTask_CostTime";
    /**
     * Shared bean that supplies the inputs (context, MAC, type, cloud responses) and collects
     * every stage code and result; the same object goes to the superclass and to doFinish.
     */
    private final AccessoryOpenBean mParams;
    /**
     * Written only by openCloudOfflineFind and read by sendOpenOfflineFindCommand, so the open
     * step must run before the send step.
     */
    private AccessoryOfflineOpenResult accessoryOfflineOpenResult;


    /**
     * One-shot latch with a count of 1: the send step blocks on it until either command callback
     * counts it down.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Becomes true only once the send step gets past its skip check, so reportSetupStatus uploads
     * nothing when the command step was skipped.
     */
    private boolean isNeedReportSetupState = false;
    /**
     * Stage value sent to the cloud: it stays 1 if the command was sent but not confirmed, and
     * becomes 2 only when the accessory's response parses as a success.
     */
    private int setUpStage = 1;


    public AOpenAccessoryOfflineFindTask(AccessoryOpenBean mParams) {
        super(mParams);
        this.mParams = mParams;
    }


    /**
     * Builds the command channel from the bean: the fid, the MAC as the EDR address, the channel
     * taken from the accessory type, and the lyra did as extra data.
     */
    public ChannelInfo buildChannelInfo() {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setFid(mParams.getFid());
        channelInfo.setEdrAddress(mParams.getMac());
        channelInfo.setFid(mParams.getFid());
        channelInfo.setChannel(mParams.getAccessoryType().getChannel());
        channelInfo.setExtraData(mParams.getLyraDid());
        return channelInfo;
    }


    /**
     * 检测开启离线寻回的条件
     */
    public void checkOpenConditions() throws TaskException {
        boolean isOfflineFindEnabled = OfflineFindSettings.isOfflineFindEnabled(mParams.getContext());
        // A disabled setting is fatal: code 1302 is recorded and the chain stops before any
        // network or device work.
        if (!isOfflineFindEnabled) {
            mParams.setStageErrorCode(1302);
            StepTask.breakTaskByException(new IllegalStateException("not support offline find, abort task"));
        }
    }

    /**
     * 填充配件信息
     */
    public void fillAccessoryInfo() throws TaskException {
        // Returns early only when both the fid and the key info are already set; if either one is
        // missing, both are filled again.
        if (!(mParams.getFid() == null || mParams.getKeyInfo() == null)) {
            return;
        }
        try {
            // The cloud open response is used when present; otherwise the device is looked up
            // synchronously by MAC among the current user's devices.
            if (mParams.getOpenCloudResponse() != null) {
                AccessoryOpenResult openCloudResponse = mParams.getOpenCloudResponse();
                mParams.setFid(openCloudResponse.fid);
                AccessoryOpenResult.CloudSessionInfo sessionInfo = openCloudResponse.sessionInfo;
                // The primary key is optional and stays null when absent, while the secondary key
                // is always Base64-decoded; the find-account role is copied only on this path.
                mParams.setKeyInfo(new KeyInfo(sessionInfo.primaryKey != null ? Base64Util.decode(sessionInfo.primaryKey) : null, Base64Util.decode(sessionInfo.secondaryKey)));
                mParams.setFindAccountRole(openCloudResponse.findAccountRole);
            } else {
                FDevice fDevice = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac());
                mParams.setKeyInfo(new KeyInfo(fDevice.getSessionInfo().getPrimaryKey() != null ? Base64Util.decode(fDevice.getSessionInfo().getPrimaryKey()) : null, Base64Util.decode(fDevice.getSessionInfo().getSecondaryKey())));
                mParams.setFid(fDevice.getFid());
            }
        } catch (Exception e) {
            // Any exception in either branch, such as a failed lookup or decode, is reported as
            // code 1303 and stops the chain.
            mParams.setStageErrorCode(1303);
            StepTask.breakTaskByException(new IllegalStateException("fill accessory info failed, abort task. exception - " + e));
        }
    }


    /**
     * 是否需要开启离线寻回, 子类可根据实际业务曲线情况是否跳过开启离线寻回action步骤
     *
     * @return true - 要开启 / false - 不开启
     */
    public boolean needOpenCloudOfflineFind() {
        // Hook for subclasses; returning false skips the cloud open step and leaves
        // accessoryOfflineOpenResult unset.
        return true;
    }


    /**
     * 开启离线寻回
     */
    public void openCloudOfflineFind() throws TaskException {
        if (!needOpenCloudOfflineFind()) {
            Logger.info(TAG, "not need open cloud offline find");
            return;
        }
        try {
            // Asks the cloud to open offline find for this fid and accessory type value; the
            // result is kept both here and on the bean, and 1310 marks success.
            accessoryOfflineOpenResult = FindDeviceStatusManagerInternal
                    .get(mParams.getContext())
                    .openAccessoryOfflineFind(mParams.getContext(), mParams.getFid(), mParams.getAccessoryType().getValue());
            mParams.setOpenOfflineCloudResponse(accessoryOfflineOpenResult);
            mParams.setStageSuccessCode(1310);
        } catch (OwnerChecker.NotOwnerException ownException) {
            Logger.error(TAG, "request cloud open offline find failed : " + ownException);
            mParams.setStageErrorCode(1311);
            StepTask.breakTaskByException(new IllegalStateException("open cloud offline find failed"));
        }
    }

    /**
     * 是否需要下发开启离线寻回指令，子类可根据实际业务情况是否跳过该action步骤
     *
     * @return true - 要下发 / false - 不下发
     */
    public boolean needSendOpenOfflineFindCmd() {
        return true;
    }

    /**
     * 下发开启离线寻回指令
     */
    public void sendOpenOfflineFindCommand() throws TaskException {

        if (!needSendOpenOfflineFindCmd()) {
            Logger.info(TAG, "not need send open offline find cmd, abort task");
            return;
        }
        // Set before the command is sent, so the report step runs even when the accessory answers
        // with an error.
        isNeedReportSetupState = true;

        final CloudOfflineFindInfo cloudOfflineFindInfo = accessoryOfflineOpenResult.cloudOfflineFindInfo;
        // The accessory root key comes from the cloud's encrypted root key, app key version, IV
        // and algorithm type; the request carries it together with nearbyTotalSecs narrowed to
        // int.
        byte[] rootKey = EidGenerator.getRootKey(cloudOfflineFindInfo.encryptedOfflineFindRootKey, cloudOfflineFindInfo.appKeyVersion, cloudOfflineFindInfo.rootKeyIv, cloudOfflineFindInfo.algorithmType);
        RequestSpecParams requestSpecParams = CommandBuilder.buildOfflineEnable(rootKey, (int) accessoryOfflineOpenResult.cloudOfflineFindInfo.nearbyTotalSecs);
        // Sent as an owner command using the channel and the session keys from fillAccessoryInfo;
        // the result comes back through one of the two callbacks below.
        CmdSender.INSTANCE.sendCmdOwner(buildChannelInfo(), mParams.getKeyInfo(), requestSpecParams, new CommandCallback2() {
            @Override
            public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                Logger.info(TAG, "send offline enable spec response success - responseSpecResult : " + responseSpecResult.toString() + ", rspData : " + rspData);
                // A parsed success stores the response, records 1320 and raises the stage to 2; a
                // parsed failure records 1324 and leaves the stage at 1.
                boolean isOpenOfflineResponseSuccess = SpecResponseParseHelper.parseResponse(responseSpecResult);
                if (isOpenOfflineResponseSuccess) {
                    mParams.setOpenOfflineAccessoryResponse(responseSpecResult);
                    mParams.setStageSuccessCode(1320);
                    setUpStage = 2;
                } else {
                    mParams.setStageErrorCode(1324);
                }
                // Counted down on both the success and failure branches so the waiting step always
                // wakes once a response arrives.
                latch.countDown();
            }

            @Override
            public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                Logger.error(TAG, "send offline enable spec response failed, errorCode : " + errorCode + ", errorMsg : " + errorMsg);
                // A transport or device error records 1321 and also releases the latch; the stage
                // stays at 1.
                mParams.setStageErrorCode(1321);
                latch.countDown();
            }
        });

        try {
            // Waits with no timeout. After a response the method returns normally even when an
            // error code was recorded, so the chain goes on to the report step.
            latch.await();
        } catch (InterruptedException interruptedException) {
            // Restores the interrupt flag and stops the step chain after recording this error code.
            Thread.currentThread().interrupt();
            mParams.setStageErrorCode(1323);
            breakTaskByException(interruptedException);
        }
    }


    /**
     * 上报开启离线寻回的设置状态
     */
    public void reportSetupStatus() throws TaskException {
        // Nothing is reported unless the send step actually ran past its skip check.
        if (!isNeedReportSetupState) {
            return;
        }
        try {
            // Uploads setUpStage (1 or 2) for the fid through a cloud client built with the device
            // credential manager.
            CloudApi
                    .create(mParams.getContext(), DeviceTypeBasedFactory.getDeviceCredentialManager(mParams.getContext()))
                    .setAccessoryStage(mParams.getFid(), setUpStage);
            mParams.setSetUpOfflineFindStage(true);
            mParams.setStageSuccessCode(1330);
        } catch (Exception e) {
            // A failed upload is not fatal: it records 1331 and marks the setup stage false, and
            // the chain ends normally.
            Logger.error(TAG, "report open offline find setup status failed : " + e);
            mParams.setSetUpOfflineFindStage(false);
            mParams.setStageErrorCode(1331);
        }
    }

    @Override
    public void onFinish() {
        // Hands the bean, with all the stage codes it has gathered, to doFinish.
        doFinish(mParams);
    }


    /**
     * 执行开启离线寻回的任务
     */
    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep step) throws TaskException {
        // A null step starts the chain; each branch runs its step and returns the next one, and
        // the final step returns null to end it.
        if (step == null) {
            return AOpenAccessoryOfflineFindTaskStep.CHECK_OPEN_CONDITIONS;
        }
        if (AOpenAccessoryOfflineFindTaskStep.CHECK_OPEN_CONDITIONS == step) {
            // Every step is timed with wall-clock milliseconds and logged under TAG2.
            long beginTime = System.currentTimeMillis();
            checkOpenConditions();
            Logger.info(TAG2, "checkOpenConditions cost time : " + (System.currentTimeMillis() - beginTime) + "ms");
            return AOpenAccessoryOfflineFindTaskStep.FILL_ACCESSORY_INFO;


        } else if (AOpenAccessoryOfflineFindTaskStep.FILL_ACCESSORY_INFO == step) {
            long beginTime = System.currentTimeMillis();
            fillAccessoryInfo();
            Logger.info(TAG2, "fillAccessoryInfo cost time : " + (System.currentTimeMillis() - beginTime) + "ms");
            return AOpenAccessoryOfflineFindTaskStep.OPEN_OFFLINE_FIND;


        } else if (AOpenAccessoryOfflineFindTaskStep.OPEN_OFFLINE_FIND == step) {
            long beginTime = System.currentTimeMillis();
            openCloudOfflineFind();
            Logger.info(TAG2, "openCloudOfflineFind cost time : " + (System.currentTimeMillis() - beginTime) + "ms");
            return AOpenAccessoryOfflineFindTaskStep.SEND_OPEN_FIND_COMMAND;


        } else if (AOpenAccessoryOfflineFindTaskStep.SEND_OPEN_FIND_COMMAND == step) {
            long beginTime = System.currentTimeMillis();
            sendOpenOfflineFindCommand();
            Logger.info(TAG2, "sendOpenOfflineFindCommand cost time : " + (System.currentTimeMillis() - beginTime) + "ms");
            return AOpenAccessoryOfflineFindTaskStep.REPORT_SETUP_STATE;


        } else if (AOpenAccessoryOfflineFindTaskStep.REPORT_SETUP_STATE == step) {
            long beginTime = System.currentTimeMillis();
            reportSetupStatus();
            Logger.info(TAG2, "reportSetupStatus cost time : " + (System.currentTimeMillis() - beginTime) + "ms");
            return null;
        } else {
            // Reached only if a step object that does not belong to this chain is passed in.
            throw new IllegalStateException("should not reach here");
        }
    }

    /**
     * Step markers are compared by reference in runTaskAtStep, so the name string serves only as a
     * label.
     */
    public static class AOpenAccessoryOfflineFindTaskStep extends RunTaskStep {

        /**
         * Entry step returned for a null step; it leads to FILL_ACCESSORY_INFO.
         */
        public static final AOpenAccessoryOfflineFindTaskStep CHECK_OPEN_CONDITIONS = new AOpenAccessoryOfflineFindTaskStep("CHECK_OPEN_CONDITIONS");

        public static final AOpenAccessoryOfflineFindTaskStep FILL_ACCESSORY_INFO = new AOpenAccessoryOfflineFindTaskStep("FILL_ACCESSORY_INFO");

        /**
         * 开启离线寻回
         */
        public static final AOpenAccessoryOfflineFindTaskStep OPEN_OFFLINE_FIND = new AOpenAccessoryOfflineFindTaskStep("OPEN_OFFLINE_FIND");

        /**
         * 发送开启离线寻回指令
         */
        public static final AOpenAccessoryOfflineFindTaskStep SEND_OPEN_FIND_COMMAND = new AOpenAccessoryOfflineFindTaskStep("SEND_OPEN_FIND_COMMAND");

        /**
         * 上报离线寻回的设置状态
         */
        public static final AOpenAccessoryOfflineFindTaskStep REPORT_SETUP_STATE = new AOpenAccessoryOfflineFindTaskStep("REPORT_SETUP_STATE");


        public AOpenAccessoryOfflineFindTaskStep(String name) {
            super(name);
        }
    }
}
