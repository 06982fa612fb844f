/*
 * Runs the two accessory close flows as missions on the shared CoreServer and reports each outcome
 * to a caller callback. Each entry point stamps the bean with its operation type, builds a mission
 * through CloseMissionFactory with an anonymous state listener, and submits it with
 * executeMission, so results arrive later on the listener rather than as a return value. In the
 * find flow, the listener loads the device record and sends a start statistic when the
 * close-condition check task begins, then sends an end statistic before calling back. One random
 * task id links those two events. The offline-find flow only logs the outcome and the elapsed time
 * before calling back.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOperation;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.CloseMissionFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.AccessoryCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.CallbackResult;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.HashMap;
import java.util.Map;

import app.device.command.KeyInfo;

import app.device.common.AccountHelper;

import app.bluetooth.DeviceNameUtils;

import app.proxy.Logger;

import app.stat.StatTracker;

import encoding.Base64Util;

/**
 * @Description：OpenOrClose OpenOrClose完整流程任务调度类
 */
public class BusinessCloseAccessory {
    private static final String TAG = "CloseAccessoryOperation_BusinessCloseAccessory";

    /**
     * Used only for the offline flow's total-time log lines, keeping them apart from the TAG
     * lines.
     */
    private static final String TAG2 = "CloseAccessoryOperation_BusinessCloseAccessory_CostTime";

    //SingleHolder
    private BusinessCloseAccessory() {
    }

    /**
     * Lazy-holder singleton: INSTANCE is created when Holder is first initialized, which is the
     * first getInstance call, and JVM class initialization runs that creation once even across
     * threads.
     */
    public static class Holder {
        private static final BusinessCloseAccessory INSTANCE = new BusinessCloseAccessory();

        private Holder() {
        }
    }

    public static BusinessCloseAccessory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Submits the close-find mission and returns at once; the callback later gets the stage
     * success and error codes from whichever end method of the listener the mission invokes.
     * closeBean must carry a non-null accessory type, because the first log line dereferences it.
     */
    public void closeAccessoryFind(AccessoryCloseBean closeBean, CloseAccessoryFindCallback callback) {
        Logger.i(TAG, "closeAccessoryFind start - accessoryType : " + closeBean.getAccessoryType().getValue());

        //设置accessory操作类型为CloseAccessoryFind
        closeBean.setAccessoryOperation(AccessoryOperation.CLOSE_ACCESSORY_FIND);
        // One random id per call, captured by the listener, so the start and end statistics of the
        // same run share one task_id.
        String UUID = java.util.UUID.randomUUID().toString();

        Mission.MissionStateListener ml = new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission coreMission, Task lastTask, ErrorEvent errorEvent) {
                // On error the success code is read from the input bean of the last task that ran,
                // which must be an AccessoryCloseBean or the cast throws; the error code is always
                // the fixed 5555, whatever the exception was.
                int stageSuccessCode = ((AccessoryCloseBean) lastTask.getInParams()).getStageSuccessCode();
                BusinessCloseAccessory.this.trackCloseEnd(closeBean, UUID, stageSuccessCode, 5555);
                Logger.e(TAG, "closeAccessoryFindMission error, stageSuccessCode: " + stageSuccessCode
                        + ", stageErrorCode: " + 5555 + ", errorMsg: " + errorEvent.exception);
                callback.onResultFinish(stageSuccessCode, 5555);
            }

            @Override
            public void onMissionFinish(Mission coreMission, Task lastTask, Object outParams) {
                // On a normal finish both codes come from the mission's output bean, while the end
                // statistic still reads device fields from the original closeBean.
                AccessoryCloseBean finishBean = (AccessoryCloseBean) outParams;
                int stageSuccessCode = finishBean.getStageSuccessCode();
                int stageErrorCode = finishBean.getStageErrorCode();
                BusinessCloseAccessory.this.trackCloseEnd(closeBean, UUID, stageSuccessCode, stageErrorCode);
                Logger.i(TAG, "closeAccessoryOfflineFindMission end, stageSuccessCode: " + stageSuccessCode + ", stageErrorCode: " + stageErrorCode);
                callback.onResultFinish(stageSuccessCode, stageErrorCode);
            }

            @Override
            public void onStart(Mission coreMission, Task task) {
                Logger.i(TAG, "closeAccessoryFindMission start");
                // onStart is called for each task, and only the close-condition check task
                // triggers the lookup and start statistic. The order matters: queryDB sets the
                // device that trackCloseStart reads for dev_model and target_fid, so swapping the
                // calls could leave the device unset and the start event would be dropped by its
                // catch.
                if (task instanceof ACheckAccessoryCloseConditionTask) {
                    //Query DB
                    BusinessCloseAccessory.this.queryDB(closeBean);
                    BusinessCloseAccessory.this.trackCloseStart(closeBean, UUID);
                }
            }
        };
        //告知Mission结果的回调

        ACloseAccessoryFindMission closeAccessoryFindMission = CloseMissionFactory.createAccessoryCloseFindMission(ml, closeBean);
        // Execution is delegated to CoreServer, and this method returns before any listener method
        // has to run.
        CoreServer.getInstance().executeMission(closeAccessoryFindMission);
    }

    //Query DB
    private void queryDB(AccessoryCloseBean closeBean) {
        try {
            // Synchronous lookup by MAC for the current user, run on whatever thread delivers
            // onStart.
            FDevice fDevice = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(closeBean.getMac());
            closeBean.setDevice(fDevice);
            closeBean.setFid(fDevice.getFid());
            // The primary key is optional and KeyInfo receives null for it when it is absent,
            // while the secondary key is always passed to decode.
            closeBean.setKeyInfo(new KeyInfo(fDevice.getSessionInfo().getPrimaryKey() != null ? Base64Util.decode(fDevice.getSessionInfo().getPrimaryKey()) : null, Base64Util.decode(fDevice.getSessionInfo().getSecondaryKey())));
        } catch (Exception e) {
            // Any exception, such as a null device or session info, is only logged and not
            // rethrown. Fields set before the failing step stay set, later ones stay unset, and
            // the mission is not told.
            Logger.e(TAG, "query db failed", e);
        }
    }

    /**
     * Builds the open_or_close_end_find event. os_version is added only when the device has
     * current component info. result is "success" only when closeFindParse returns a non-null
     * result whose executeResult is true, and failed_reason always carries the raw stage error
     * code, even on success. If the device is null, reading its fid throws and the catch drops the
     * whole event.
     */
    private void trackCloseEnd(AccessoryCloseBean closeBean, String UUID, int stageSuccessCode, int stageErrorCode) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("end_time", String.valueOf(System.currentTimeMillis()));
            map.put("dev_type", closeBean.getAccessoryType().getValue());
            map.put("dev_model", DeviceNameUtils.getDeviceNameForDevice(closeBean.getDevice()));
            ComponentInfo componentInfo = DeviceExtensionsKt.getCurrentComponentInfo(closeBean.getDevice());
            if (componentInfo != null) {
                map.put("os_version", componentInfo.getFirmwareVersion());
            }
            map.put("mask_userid", AccountHelper.getHashedAccountName(closeBean.getContext()));
            map.put("action_type", "close");
            map.put("task_id", UUID);
            map.put("target_fid", closeBean.getDevice().getFid());
            CallbackResult callbackResult = AccessoryCallbackHelper.closeFindParse(closeBean.getAccessoryType(), stageSuccessCode, stageErrorCode);
            map.put("result", (callbackResult != null && callbackResult.executeResult) ? "success" : "failed");
            map.put("failed_reason", stageErrorCode);
            StatTracker.getInstance().trackStatistic("open_or_close_end_find", map);
        } catch (Exception e) {
            Logger.e(TAG, "track close start failed", e);
        }
    }

    /**
     * Start event sharing task_id with the end event; it carries no os_version, result or
     * failed_reason, and it needs the device set by queryDB, because a null device makes getFid
     * throw and the event is skipped.
     */
    private void trackCloseStart(AccessoryCloseBean closeBean, String UUID) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("start_time", String.valueOf(System.currentTimeMillis()));
            map.put("dev_model", DeviceNameUtils.getDeviceNameForDevice(closeBean.getDevice()));
            map.put("dev_type", closeBean.getAccessoryType().getValue());
            map.put("mask_userid", AccountHelper.getHashedAccountName(closeBean.getContext()));
            map.put("action_type", "close");
            map.put("task_id", UUID);
            map.put("target_fid", closeBean.getDevice().getFid());
            StatTracker.getInstance().trackStatistic("open_or_close_start_find", map);
        } catch (Exception e) {
            Logger.e(TAG, "track close start failed", e);
        }
    }

    /***********************************************close offlineFind Section *********************************************************************************/
    public void closeAccessoryOfflineFind(AccessoryCloseBean closeBean, CloseAccessoryOfflineFindCallback callback) {
        // Offline close flow: it has no DB lookup and no statistics, only outcome logging and
        // total duration.
        Logger.i(TAG, "closeAccessoryOfflineFind start - accessoryType : " + closeBean.getAccessoryType().getValue());
        // Captured by both listener methods to log the milliseconds from this call to the
        // mission's end; for example, starting at 1000 and ending at 1850 logs "total time :
        // 850ms".
        long startTime = System.currentTimeMillis();
        //设置accessory操作类型为CloseAccessoryOfflineFind
        closeBean.setAccessoryOperation(AccessoryOperation.CLOSE_ACCESSORY_OFFLINE_FIND);

        Mission.MissionStateListener ml = new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission coreMission, Task lastTask, ErrorEvent errorEvent) {
                // Same code rule as the find flow: the success code comes from the last task's
                // input bean, and the error code is fixed at 5555.
                int stageSuccessCode = ((AccessoryCloseBean) lastTask.getInParams()).getStageSuccessCode();
                Logger.e(TAG, "closeAccessoryOfflineFindMission error, stageSuccessCode: " + stageSuccessCode
                        + ", stageErrorCode: " + 5555 + ", errorMsg: "
                        + errorEvent.exception);
                Logger.i(TAG2, "total time : " + (System.currentTimeMillis() - startTime) + "ms");
                callback.onResultFinish(stageSuccessCode, 5555);
            }

            @Override
            public void onMissionFinish(Mission coreMission, Task lastTask, Object outParams) {
                AccessoryCloseBean finishBean = (AccessoryCloseBean) outParams;
                int stageSuccessCode = finishBean.getStageSuccessCode();
                int stageErrorCode = finishBean.getStageErrorCode();
                Logger.i(TAG, "closeAccessoryOfflineFindMission end, successCode: " + stageSuccessCode + ", stageErrorCode: " + stageErrorCode);
                Logger.i(TAG2, "total time : " + (System.currentTimeMillis() - startTime) + "ms");
                callback.onResultFinish(stageSuccessCode, stageErrorCode);
            }
        };
        //告知Mission结果的回调

        ACloseAccessoryOfflineFindMission closeAccessoryOfflineFindMission =
                CloseMissionFactory.createAccessoryCloseOfflineFindMission(ml, closeBean);
        // Returns right away; the callback runs only when the mission reports an error or finish.
        CoreServer.getInstance().executeMission(closeAccessoryOfflineFindMission);
    }

    /**
     * Both callbacks deliver only the stage success code and stage error code, with no bean.
     */
    public interface CloseAccessoryOfflineFindCallback {
        void onResultFinish(int successCode, int errorCode);
    }

    public interface CloseAccessoryFindCallback {
        void onResultFinish(int successCode, int errorCode);
    }
}
