/*
 * Opens offline find for a watch accessory. Devices without new-find support are rejected. When
 * the cloud has already enabled find during an open-find operation, the cloud's offline-find info
 * is reused instead of making a separate cloud call.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOperation;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;
import com.xiaomi.finddevice.protocol.AccessoryOfflineOpenResult;

public class LryWatchOpenOfflineFindTask  extends AOpenAccessoryOfflineFindTask  {
    private static final String TAG = "OpenAccessoryOperation_LryWatchOpenOfflineFindTask";
    private final AccessoryOpenBean mParams;

    public LryWatchOpenOfflineFindTask(AccessoryOpenBean inParams){
        super(inParams);
        mParams = inParams;
    }

    @Override
    public void checkOpenConditions() throws TaskException {
        super.checkOpenConditions();
        // This runs after the inherited checks; an unsupported device gets stage error code 1301
        // recorded before the task is broken.
        if (!mParams.getIsSupportNewFind()) {
            mParams.setStageErrorCode(1301);
            StepTask.breakTaskByException(new IllegalStateException("listing earphone not support offline find, abort task"));
        }
    }

    @Override
    public boolean needOpenCloudOfflineFind() {
        // This applies only to the open-find operation with a cloud response whose status equals
        // "enable"; the constant-first equals keeps a null status false. It then records success
        // code 1310 and returns false to skip the cloud offline-open call.
        if (AccessoryOperation.OPEN_ACCESSORY_FIND == mParams.getAccessoryOperation()
                && mParams.getOpenCloudResponse() != null
                && "enable".equals(mParams.getOpenCloudResponse().status)) {
            // 云端已开启查找时，直接沿用其返回的离线查找信息
            mParams.setOpenOfflineCloudResponse(
                    new AccessoryOfflineOpenResult(mParams.getOpenCloudResponse().offlineFindInfo));
            mParams.setStageSuccessCode(1310);
            return false;
        }

        return super.needOpenCloudOfflineFind();
    }

    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
