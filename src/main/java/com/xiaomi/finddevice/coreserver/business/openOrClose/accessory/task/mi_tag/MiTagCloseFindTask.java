/*
 * Turns off finding for a tag accessory as a chain of steps that runTaskAtStep walks one call at a
 * time: fill parameters from device data, unbind the component through IotCmdManager, close cloud
 * finding through the parent class, then send an unbind command over BLE. The shared mParams bean
 * carries inputs and results between steps. Its unbind response flag decides whether the later
 * steps do anything. The eid map is filled in the first step and handed to the BLE command. The
 * latch blocks each asynchronous step until its callback fires.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;

import app.device.CommandBuilder;

import app.command.IotCmdManager;

import listener.OperationCallback;

import app.proxy.Logger;

import callback.CommandCallback2;

import response.ResponseSpecResult;

/**
 * 小米标签关闭findTask
 */
public class MiTagCloseFindTask extends ACloseAccessoryFindTask {

    private static final String TAG = "CloseAccessoryOperation_MiTagCloseFindTask";
    /**
     * Counted down by whichever callback fires. A latch that has reached zero cannot be reset, so
     * sendCloseFindCommand replaces it before reusing it.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    /**
     * Key 0 maps to the eids of the online and offline parts for "0". The HashSet drops eids found
     * in both lists. The map stays empty if that lookup throws.
     */
    private final HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();

    private final AccessoryCloseBean mParams;

    public MiTagCloseFindTask(AccessoryCloseBean inParams) {
        super(inParams);
        this.mParams = inParams;
    }


    /**
     * Blocks with no timeout until the unbind callback fires. Success records true with stage code
     * 1130; failure or interruption records false with 1131. It needs the component did set by
     * fillCloseParams.
     */
    private void closeBrivaTorFind() throws StepTask.TaskException {
        IotCmdManager.getInstance().unbindDevice(mParams.getComponentDid(), new OperationCallback() {
            @Override
            public void onSuccess(boolean isAllSucc) {
                Logger.info(TAG, "closeBrivaTorFind success : " + isAllSucc);
                mParams.setCloseBrivaTorFindResponse(true);
                mParams.setStageSuccessCode(1130);
                latch.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.info(TAG, "closeBrivaTorFind fail : code = " + code + ", msg = " + msg);
                mParams.setCloseBrivaTorFindResponse(false);
                mParams.setStageErrorCode(1131);
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            mParams.setCloseBrivaTorFindResponse(false);
            mParams.setStageErrorCode(1131);
        }
    }


    @Override
    public void fillCloseParams() throws StepTask.TaskException {
        // If no device matches, the dereference in the try below throws and is handled as a failed
        // fill.
        FDevice device = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac());
        ComponentInfo componentInfo = null;
        try {
            super.fillCloseParams();
            // Only the first component entry is used; an empty list throws and lands in the catch.
            componentInfo = device.getComponentInfo().get(0);
            mParams.setComponentDid(componentInfo.getDid());
            mParams.setProductDid(device.getAccessoryDeviceInfo().getPdid());
        } catch (Exception exception) {
            // Any failure, including from the parent's fill, records stage code 1100 before
            // breaking the task.
            mParams.setStageErrorCode(1100);
            breakTaskByException(new IllegalStateException("device is null, abort task. exception - " + exception));
        }

        try {
            List<String> mainEidList = EidManager.getInstance().getOnlinePartsEidList(device, "0");
            List<String> altEidList = EidManager.getInstance().getOfflinePartsEidList(device, "0");
            HashSet<String> allEidList = new HashSet<>();
            allEidList.addAll(mainEidList);
            allEidList.addAll(altEidList);
            eidMap.put(0, allEidList);
        } catch (Exception ignore) {
            Logger.warn(TAG, "get eid failed, continue task, exception: " + ignore);
        }
    }


    @Override
    public boolean needCloseFindCloud() throws StepTask.TaskException {
        // Cloud finding is not closed when the component unbind failed; otherwise the parent class
        // decides.
        if (!mParams.isCloseBrivaTorFindResponse()) {
            return false;
        }
        return super.needCloseFindCloud();
    }

    /**
     * Steps are matched by identity in runTaskAtStep, so a new instance with the same name would
     * not match and would fall through to the parent class.
     */
    public static class MiTagCloseFindTaskStep extends StepTask.RunTaskStep {
        public static final MiTagCloseFindTaskStep FILL_CLOSE_PARAMS = new MiTagCloseFindTaskStep("FILL_CLOSE_PARAMS");
        public static final MiTagCloseFindTaskStep CLOSE_MI_CLOUD_FIND = new MiTagCloseFindTaskStep("CLOSE_MI_CLOUD_FIND");
        public static final MiTagCloseFindTaskStep CLOSE_FIND_CLOUD_FIND = new MiTagCloseFindTaskStep("CLOSE_FIND_CLOUD_FIND");
        public static final MiTagCloseFindTaskStep SEND_CLOSE_FIND_CMD = new MiTagCloseFindTaskStep("SEND_CLOSE_FIND_CMD");

        public MiTagCloseFindTaskStep(String stepName) {
            super(stepName);
        }
    }

    @Override
    public StepTask.RunTaskStep runTaskAtStep(StepTask.RunTaskStep step) throws StepTask.TaskException {
        // Each call runs one step and returns the next one. For example, null yields
        // FILL_CLOSE_PARAMS, and SEND_CLOSE_FIND_CMD returns null to end the chain. Unknown steps
        // are passed to the parent class.
        if (null == step) {
            return MiTagCloseFindTaskStep.FILL_CLOSE_PARAMS;
        } else if (MiTagCloseFindTaskStep.FILL_CLOSE_PARAMS == step) {
            fillCloseParams();
            return MiTagCloseFindTaskStep.CLOSE_MI_CLOUD_FIND;
        } else if (MiTagCloseFindTaskStep.CLOSE_MI_CLOUD_FIND == step) {
            closeBrivaTorFind();
            return MiTagCloseFindTaskStep.CLOSE_FIND_CLOUD_FIND;
        } else if (MiTagCloseFindTaskStep.CLOSE_FIND_CLOUD_FIND == step) {
            closeCloudFind();
            return MiTagCloseFindTaskStep.SEND_CLOSE_FIND_CMD;
        } else if (MiTagCloseFindTaskStep.SEND_CLOSE_FIND_CMD == step) {
            sendCloseFindCommand();
            return null;
        } else {
            return super.runTaskAtStep(step);
        }
    }

    @Override
    public void sendCloseFindCommand() throws StepTask.TaskException {
        // Skipped when the component unbind failed, so no BLE command follows a failed unbind.
        if (!mParams.isCloseBrivaTorFindResponse()) {
            Logger.warn(TAG, "close mi cloud failed, not need send close cmd, abort");
            return;
        }
        // The previous latch already reached zero in closeBrivaTorFind.
        latch = new CountDownLatch(1);
        // Sends over the BLE channel addressed by fid and mac, with the key info, the eid map and
        // an unbind command. A response stores the result with stage code 1120; an error code
        // records 1121.
        CmdSender.INSTANCE.sendCmd(new ChannelInfo("channel_ble", mParams.getFid(), mParams.getMac()), false, mParams.getKeyInfo(), false, eidMap, false, CommandBuilder.buildUnbind(), new CommandCallback2() {
            @Override
            public void onCommandResponse(String macAddress, String fid, ResponseSpecResult responseSpecResult, byte[] responseBytes) {
                Logger.info(TAG, "send close mi_tag find spec response success - responseSpecResult : " + responseSpecResult.toString());
                mParams.setCloseAccessoryResponse(responseSpecResult);
                mParams.setStageSuccessCode(1120);
                latch.countDown();
            }

            @Override
            public void onErrCode(String macAddress, String fid, Long nonce, Integer errCode, String errorMsg) {
                Logger.warn(TAG, "send close mi_tag find spec response failed - errorCode : " + errCode + ", errorMsg: " + errorMsg);
                mParams.setStageErrorCode(1121);
                latch.countDown();
            }
        });
        try {
            // The await result is not checked. If no callback arrives within 5 seconds, the method
            // returns without setting a stage code itself.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before recording 1123 and breaking the task.
            Thread.currentThread().interrupt();
            mParams.setStageErrorCode(1123);
            breakTaskByException(new IllegalStateException("wait close mi_tag find response interrupted, abort task"));
        }
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
