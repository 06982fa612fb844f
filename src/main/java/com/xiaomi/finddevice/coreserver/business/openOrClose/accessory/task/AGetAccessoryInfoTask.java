/*
 * Asks an accessory for its bind info in two steps. First a condition-check hook runs, which is
 * empty here for subclasses to fill. Then a get-bind-info command is sent and the thread blocks
 * until the accessory replies. The reply or the error is written into the shared
 * AccessoryOpenBean, and onFinish passes the bean to doFinish.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import response.ResponseSpecResult;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;

import java.util.concurrent.CountDownLatch;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;

import app.proxy.Logger;

import app.device.CommandBuilder;
import callback.CommandCallback2;

public abstract class AGetAccessoryInfoTask extends StepTask {

    private static final String TAG = "OpenAccessoryOperation_AGetAccessoryInfoTask";
    private final AccessoryOpenBean mParams;
    private final CountDownLatch latch = new CountDownLatch(1);

    public AGetAccessoryInfoTask(AccessoryOpenBean params) {
        super(params);
        this.mParams = params;
    }

    /**
     * null starts at CHECK_GET_CONDITIONS, then GET_ACCESSORY_INFO, and returning null ends the
     * task. Any other step throws.
     */
    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep currentStep) throws TaskException {
        if (null == currentStep) {
            return AGetAccessoryInfoTaskStep.CHECK_GET_CONDITIONS;
        }

        if (AGetAccessoryInfoTaskStep.CHECK_GET_CONDITIONS == currentStep) {
            checkGetConditions();
            return AGetAccessoryInfoTaskStep.GET_ACCESSORY_INFO;
        } else if (AGetAccessoryInfoTaskStep.GET_ACCESSORY_INFO == currentStep) {
            getAccessoryInfo();
            return null;
        } else {
            throw new IllegalStateException("should not reach here");
        }
    }

    /**
     * Uses the mac, the accessory type's channel and the lyra did. Unlike the close task, it sets
     * no fid.
     */
    public ChannelInfo buildChannelInfo() {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setEdrAddress(mParams.getMac());
        channelInfo.setChannel(mParams.getAccessoryType().getChannel());
        channelInfo.setExtraData(mParams.getLyraDid());
        return channelInfo;
    }

    public void checkGetConditions() throws TaskException{}

    /**
     * Sends the command with a null KeyInfo. Whichever callback runs sets success 1100 or error
     * 1101 and then counts down the single-use latch.
     */
    public void getAccessoryInfo() throws TaskException {
        // 发送获取配件信息指令
        CmdSender.INSTANCE.sendCmdOwner(buildChannelInfo(), null, CommandBuilder.buildGetBindInfo(), new CommandCallback2() {

            @Override
            public void onCommandResponse(String mac, String fid, ResponseSpecResult responseSpecResult, byte[] extraData) {
                Logger.i(TAG, "send get accessory info spec response success - responseSpecResult : " + responseSpecResult.toString());
                mParams.setGetAccessoryInfoResponse(responseSpecResult);
                mParams.setStageSuccessCode(1100);
                latch.countDown();
            }

            @Override
            public void onErrCode(String mac, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                Logger.e(TAG, "send get accessory info spec response failed - errorCode : " + errorCode + ", errorMsg: " + errorMsg);
                mParams.setStageErrorCode(1101);
                latch.countDown();
            }
        });
        try {
            // Blocks without a timeout until a callback fires. Values set before countDown are
            // visible here.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt leaves only error 1103 and no response in the bean.
            mParams.setStageErrorCode(1103);
        }
    }

    @Override
    public void onFinish() {
        doFinish(mParams);
    }

    public static class AGetAccessoryInfoTaskStep extends RunTaskStep {

        public static final AGetAccessoryInfoTaskStep CHECK_GET_CONDITIONS = new AGetAccessoryInfoTaskStep("CHECK_GET_CONDITIONS");

        public static final AGetAccessoryInfoTaskStep GET_ACCESSORY_INFO = new AGetAccessoryInfoTaskStep("GET_ACCESSORY_INFO");

        public AGetAccessoryInfoTaskStep(String step) {
            super(step);
        }
    }
}
