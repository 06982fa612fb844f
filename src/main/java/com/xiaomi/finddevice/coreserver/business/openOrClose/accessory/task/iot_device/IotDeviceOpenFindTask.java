/*
 * Decides whether the IoT open-find step sends its command. It returns false when new find is
 * unsupported. It also returns false when a bound accessory already reports find enabled while the
 * cloud open stage is nonzero, in which case it reuses the info response as the open result.
 * Otherwise it defers to the parent check.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import response.BindInfoResponse;
import response.ResponseContent;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;

import app.proxy.Logger;

/**
 * 类 <code>IotDeviceOpenFindTask</code>.
 * <p>描述: IOT设备开启查找任务</p>
 */
public class IotDeviceOpenFindTask extends AOpenAccessoryFindTask {

    private static final String TAG = "OpenAccessoryOperation_IotDeviceOpenFindTask";
    private final AccessoryOpenBean mParams;

    public IotDeviceOpenFindTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public boolean checkSendCmdConditions() throws StepTask.TaskException {
        if (!mParams.getIsSupportNewFind()) {
            return false;
        }

        boolean hasIotDeviceData = false;
        // Each info response value is cast to BindInfoResponse, and one value with
        // accessoryFindEnable equal to 1 is enough.
        for (ResponseContent responseContent : mParams.getGetAccessoryInfoResponse().getResponseMap().values()) {
            if (1 == ((BindInfoResponse) responseContent).getAccessoryFindEnable()) {
                hasIotDeviceData = true;
                break;
            }
        }

        if (!hasIotDeviceData) {
            return super.checkSendCmdConditions();
        }

        // 有IOT设备数据
        if (mParams.getOpenCloudResponse().stage != 0) {
            Logger.info(TAG, "iot device has data, stage = " + mParams.getOpenCloudResponse().stage);
            // The info response is stored as the open response and the find stage is marked set,
            // so the step ends without a command.
            mParams.setOpenAccessoryResponse(mParams.getGetAccessoryInfoResponse());
            mParams.setSetUpFindStage(true);
            return false;
        }

        // Stage 0 takes the same parent check as the case with no find-enabled data.
        return super.checkSendCmdConditions();
    }

    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
