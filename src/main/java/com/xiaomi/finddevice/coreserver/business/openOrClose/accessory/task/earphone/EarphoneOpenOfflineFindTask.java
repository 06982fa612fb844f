/*
 * Checks and runs opening offline find for an earphone. After the parent's checks, it breaks the
 * task with a stage error code unless new find is supported (1301), the find mode is "Full" (1305)
 * and the account role is "main" (1304). For an open-find operation, the cloud must also either
 * ask to try offline find or report stage 1 with offline status "enable" (1306). Mode and role
 * come from the open cloud response when it is present, otherwise from the stored device record
 * for the MAC. After a setup report succeeds, the offline status is saved for that MAC.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOperation;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;
import com.xiaomi.finddevice.protocol.AccessoryOfflineOpenResult;
import com.xiaomi.finddevice.protocol.DeviceDataManager;

import app.bluetooth.BleHeadsetUtils;

import app.proxy.Logger;

/**
 * 处理在线开启离线查找task
 * <br> 开启离线查找有如下条件，条件不满足时会设置阶段错误码
 * <br> 1、判断当前是否支持离线查找
 * <br> 2、检查前置条件，发送命令
 * <br> 3、云端开启离线查找是否同意
 * <br> 4、告诉云端设置阶段
 */
public class EarphoneOpenOfflineFindTask extends AOpenAccessoryOfflineFindTask {

    private static final String TAG = "OpenAccessoryOperation_EarphoneOpenOfflineFindTask";

    private final AccessoryOpenBean mParams;

    public EarphoneOpenOfflineFindTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }


    @Override
    public void checkOpenConditions() throws StepTask.TaskException {
        super.checkOpenConditions();

        //1、判断当前是否支持离线查找
        if (!mParams.getIsSupportNewFind()) {
            mParams.setStageErrorCode(1301);
            StepTask.breakTaskByException(new IllegalStateException("listing earphone not support offline find, abort task"));
        }

        //2、判断是全模式么
        String deviceFindMode;
        if (null != mParams.getOpenCloudResponse()) {
            deviceFindMode = mParams.getOpenCloudResponse().deviceFindMode;
        } else {
            deviceFindMode = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac()).getAccessoryDeviceInfo().getDeviceFindMode();
        }

        Logger.info(TAG, "earphone findMode is " + deviceFindMode);
        // The comparison is exact and case-sensitive, so "full" or a null mode both break with
        // 1305.
        if (!"Full".equals(deviceFindMode)) {
            mParams.setStageErrorCode(1305);
            StepTask.breakTaskByException(new IllegalStateException("earphone not full, abort task"));
        }

        //3、判断是不是主账号
        String findAccountRole;
        if (null != mParams.getOpenCloudResponse()) {
            findAccountRole = mParams.getOpenCloudResponse().findAccountRole;
        } else {
            findAccountRole = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(mParams.getMac()).getAccessoryDeviceInfo().getMiEarphonesInfo().getAccountRole();
        }

        Logger.info(TAG, "earphone findAccountRole is " + findAccountRole);
        // A null role, or one with different case such as "Main", breaks with 1304.
        if (!"main".equals(findAccountRole)) {
            mParams.setStageErrorCode(1304);
            StepTask.breakTaskByException(new IllegalStateException("account not support offline find"));
        }

        // 4、是否需要开启离线查找？
        if (AccessoryOperation.OPEN_ACCESSORY_FIND == mParams.getAccessoryOperation()) {
            boolean tryOpenOfflineFind;
            int stage;
            String status;
            tryOpenOfflineFind = mParams.getOpenCloudResponse().processControlInfo.isTryOpenOfflineFind();
            stage = mParams.getOpenCloudResponse().stage;
            status = mParams.getOpenCloudResponse().offlineFindInfo.status;

            Logger.info(TAG, "earphone cloud info { tryOpenOfflineFind = "
                    + tryOpenOfflineFind
                    + ", stage = "
                    + stage
                    + ", status = "
                    + status
                    + " }");

            // 判断是否满足开启离线查找的条件，不满足则中断
            if (!tryOpenOfflineFind && !(1 == stage && "enable".equals(status))) {
                mParams.setStageErrorCode(1306);
                StepTask.breakTaskByException(new IllegalStateException("not satisfied open offline, abort task"));
            }
        }
    }

    @Override
    public boolean needOpenCloudOfflineFind() {
        // This tests the top-level cloud status, not the offlineFindInfo.status used in
        // checkOpenConditions.
        if (AccessoryOperation.OPEN_ACCESSORY_FIND == mParams.getAccessoryOperation()
                && null != mParams.getOpenCloudResponse()
                && "enable".equals(mParams.getOpenCloudResponse().status)) {
            // When the cloud already reports "enable", the offline result is built locally from
            // offlineFindInfo and success code 1310 is set. Returning false then reports that no
            // cloud offline open is needed.
            mParams.setOpenOfflineCloudResponse(new AccessoryOfflineOpenResult(mParams.getOpenCloudResponse().offlineFindInfo));
            mParams.setStageSuccessCode(1310);
            return false;
        } else {
            return super.needOpenCloudOfflineFind();
        }
    }

    @Override
    public void reportSetupStatus() throws StepTask.TaskException {
        super.reportSetupStatus();
        // The offline status is saved as on only when the parent report returns without throwing,
        // the setup-offline stage is marked, and an open response exists.
        if (mParams.isSetUpOfflineFindStage() && mParams.getOpenOfflineAccessoryResponse() != null) {
            BleHeadsetUtils.putOfflineFindStatus(mParams.getMac(), true);
        }
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
