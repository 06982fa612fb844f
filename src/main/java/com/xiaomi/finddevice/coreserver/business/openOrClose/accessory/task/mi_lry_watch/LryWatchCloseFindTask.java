/*
 * Closes find for a watch accessory as a four-step sequence: the caller passes null to get the
 * first step, then passes each returned step back until null comes out. The steps fill close
 * parameters, close cloud find, send the close command and finally ask an external app over a
 * binder channel to remove the device. Progress lives only in the returned step objects, which are
 * compared by reference.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import response.ResponseSpecResult;

import android.content.Intent;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;

import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;

import callback.CommandCallback2;

public class LryWatchCloseFindTask extends ACloseAccessoryFindTask {
    private static final String TAG = "CloseAccessoryOperation_EarphoneCloseFindTask";
    /**
     * Held as the concrete close bean so this class can read the new-find support flag, the
     * trigger source, the external did and the MAC.
     */
    private final AccessoryCloseBean mParams;

    public LryWatchCloseFindTask(AccessoryCloseBean inParams) {
        super(inParams);
        this.mParams = inParams;
    }

    @Override
    public boolean needSendCloseCmd() throws StepTask.TaskException {
        // A device without new-find support never gets the close command; otherwise the inherited
        // rule decides.
        if (!mParams.getIsSupportNewFind()) {
            return false;
        }
        return super.needSendCloseCmd();
    }

    /**
     * 移除配件。
     */
    private void removeDevice() {
        // 若非本APP触发，不执行后续操作。
        if (!mParams.isTriggeredBySelf()) {
            Logger.info(TAG, "Request triggered by other app, skipping removeDevice.");
            return;
        }

        String something = null;
        Logger.info(TAG, "removeDevice: " + something);

        // The intent names the package and binder action that the channel targets; the session id
        // is the external did and the EDR address is the accessory MAC.
        Intent intent = new Intent();
        intent.setPackage("com.mi.health");
        intent.setAction("com.xiaomi.finddevice.externalservice.IFindBinderChannel");
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannel("channel_binder");
        channelInfo.setSessionId(mParams.getExternalDid());
        channelInfo.setEdrAddress(mParams.getMac());
        channelInfo.setIntent(intent);
        channelInfo.setTag("closeAccessoryFind");

        // Both callbacks only log, so a response or an error code neither throws nor alters the
        // step sequence.
        CmdSender.INSTANCE.sendCmdOwnerSpec(channelInfo, null, null, new CommandCallback2() {
            @Override
            public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                Logger.info(TAG, "removeDevice onCommandResponse: " + responseSpecResult);
            }

            @Override
            public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                Logger.error(TAG, "removeDevice onErrCode: " + errorCode + ", errorMsg: " + errorMsg);
            }
        });
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep step) throws StepTask.TaskException {
        /* 0. 流程开始 */
        if (step == null) {
            // A null step marks the start, so the first step handed back is FILL_CLOSE_PARAMS.
            return LryWatchCloseFindTaskStep.FILL_CLOSE_PARAMS;
        }
        /* 1. 填充关闭参数供后续流程使用 */
        if (LryWatchCloseFindTaskStep.FILL_CLOSE_PARAMS == step) {
            fillCloseParams();
            return LryWatchCloseFindTaskStep.CLOSE_LOUD_FIND;
        }
        /* 2. 调用远程接口关闭找配件 */
        else if (LryWatchCloseFindTaskStep.CLOSE_LOUD_FIND == step) {
            closeCloudFind();
            return LryWatchCloseFindTaskStep.SEND_CLOSE_FIND_CMD;
        }
        /* 3. 通过指令关闭找配件 */
        else if (LryWatchCloseFindTaskStep.SEND_CLOSE_FIND_CMD == step) {
            sendCloseFindCommand();
            return LryWatchCloseFindTaskStep.REMOVE_DEVICE;

        }
        /* 4. 移除配件 */
        else if (LryWatchCloseFindTaskStep.REMOVE_DEVICE == step) {
            removeDevice();
            // Returning null ends the sequence after the removal request.
            return null;

        } else {
            // Any step that is not one of the four constants lands here, even a new instance with
            // the same name, because steps are matched with ==.
            throw new IllegalStateException("should not reach here");
        }
    }

    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }

    public static class LryWatchCloseFindTaskStep extends RunTaskStep {
        public static final LryWatchCloseFindTaskStep FILL_CLOSE_PARAMS = new LryWatchCloseFindTaskStep("FILL_CLOSE_PARAMS");
        public static final LryWatchCloseFindTaskStep CLOSE_LOUD_FIND =new LryWatchCloseFindTaskStep("CLOSE_CLOUD_FIND");
        public static final LryWatchCloseFindTaskStep SEND_CLOSE_FIND_CMD = new LryWatchCloseFindTaskStep("SEND_CLOSE_FIND_COMMAND");
        public static final LryWatchCloseFindTaskStep REMOVE_DEVICE = new LryWatchCloseFindTaskStep("REMOVE_DEVICE");
        public LryWatchCloseFindTaskStep(String stepName) {
            super(stepName);
        }
    }
}
