/*
 * Closes the find feature on an IoT accessory in two steps that share the AccessoryCloseBean and
 * eidMap. fillCloseParams looks the device up by MAC, copies its first component did and product
 * pdid into the bean, and gathers the part eids into eidMap. sendCloseFindCommand then sends an
 * unbind command over BLE with that eidMap and waits up to five seconds for the callback. Outcomes
 * are reported as stage codes on the bean, so fillCloseParams must run before sendCloseFindCommand
 * for the eids and ids to be present.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import response.ResponseSpecResult;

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

import callback.CommandCallback2;
import app.device.CommandBuilder;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.proxy.Logger;

/**
 * 类 <code>IotDeviceCloseFindTask</code>.
 * <p>描述: IOT设备关闭防丢任务</p>
 */
public class IotDeviceCloseFindTask extends ACloseAccessoryFindTask {

    private static final String TAG = "CloseAccessoryOperation_IotDeviceCloseFindTask";
    private final AccessoryCloseBean mParams;
    /**
     * Uses only key 0, holding the union of online and offline part eids; if the eid lookup fails
     * it stays empty and the command is still sent with it.
     */
    private final HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();
    /**
     * Replaced on every send so a countdown from an earlier send cannot let the next await return
     * at once.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public IotDeviceCloseFindTask(AccessoryCloseBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public void fillCloseParams() throws StepTask.TaskException {
        // Called outside the try, so a null device surfaces below as an exception from the getter
        // calls, recorded as stage error 1100.
        FDevice pivTagDevice = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac());
        try {
            super.fillCloseParams();
            mParams.setComponentDid(pivTagDevice.getComponentInfo().get(0).getDid());
            mParams.setProductDid(pivTagDevice.getAccessoryDeviceInfo().getPdid());
        } catch (Exception e) {
            mParams.setStageErrorCode(1100);
            StepTask.breakTaskByException(new IllegalStateException("device is null, abort task. exception - " + e));
        }
        try {
            List<String> onlineOriginList = EidManager.getInstance().getOnlinePartsEidList(pivTagDevice, "0");
            List<String> offlineOriginList = EidManager.getInstance().getOfflinePartsEidList(pivTagDevice, "0");

            // The set drops duplicates: online [a, b] and offline [b, c] give {a, b, c}.
            HashSet<String> finalSet = new HashSet<>();
            finalSet.addAll(onlineOriginList);
            finalSet.addAll(offlineOriginList);
            eidMap.put(0, finalSet);
        } catch (Exception e) {
            // Eid lookup failure is only logged; the task goes on without eids.
            Logger.warn(TAG, "get eid failed, continue task, exception: " + e);
        }
    }

    @Override
    public void sendCloseFindCommand() throws StepTask.TaskException {
        // A missing cloud close response skips the BLE command without setting an error code or
        // breaking the task.
        if (mParams.getCloseCloudResponse() == null) {
            Logger.warn(TAG, "close cloud failed, not need send close cmd, abort");
            return;
        }

        latch = new CountDownLatch(1);
        CmdSender.INSTANCE.sendCmd(new ChannelInfo("channel_ble", mParams.getFid(), mParams.getMac()),
            false, mParams.getKeyInfo(), false, eidMap, false, CommandBuilder.buildUnbind(), new CommandCallback2() {
                @Override
                public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] rspData) {
                    Logger.info(TAG, "send close iot_device find spec response success - responseSpecResult : " + responseSpecResult.toString());
                    mParams.setCloseAccessoryResponse(responseSpecResult);
                    mParams.setStageSuccessCode(1120);
                    // Counts down after writing the response and code so the waiting thread sees
                    // both.
                    latch.countDown();
                }

                @Override
                public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                    Logger.warn(TAG, "send close iot_device find spec response failed - errorCode : " + errorCode + ", errorMsg: " + errorMsg);
                    mParams.setStageErrorCode(1121);
                    latch.countDown();
                }
            }
        );

        try {
            // The boolean result is ignored: on a five-second timeout neither 1120 nor 1121 is set
            // here and the method returns normally.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait is recorded as stage error 1123, restores the interrupt flag and
            // breaks the task.
            Thread.currentThread().interrupt();
            mParams.setStageErrorCode(1123);
            StepTask.breakTaskByException(new IllegalStateException("wait close iot_device find response interrupted, abort task"));
        }
    }

    @Override
    public String setTaskName(String taskName) {
        // Ignores the argument and always returns the runtime class's simple name.
        return this.getClass().getSimpleName();
    }
}
