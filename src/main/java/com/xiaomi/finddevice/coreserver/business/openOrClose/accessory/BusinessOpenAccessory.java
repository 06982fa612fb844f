/*
 * Runs the two accessory open flows as missions on CoreServer and reports each outcome to a caller
 * callback together with a bean. Each entry point sets the operation type on the bean, builds a
 * mission through OpenMissionFactory with an anonymous listener, and submits it, so results arrive
 * asynchronously. The find flow first rejects an earphone request without a skuId. It then sends a
 * start statistic when the open-condition check task begins, and an end statistic built from the
 * bind-info and cloud responses before calling back, with one random task id tying the two events.
 * The offline-find flow only logs the outcome and the elapsed time.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory;

import response.BindInfoResponse;
import response.ResponseContent;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOperation;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory.OpenMissionFactory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.AccessoryCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.CallbackResult;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatTracker;

import app.proxy.Logger;

import app.device.common.AccountHelper;

import wearable.protocol.Region;

/**
 * BusinessOpenAccessory 开启失联模式Mission调度
 */
public class BusinessOpenAccessory {
    private static final String TAG = "OpenAccessoryOperation_BusinessOpenAccessory";

    private static final String TAG2 = "OpenAccessoryOperation_BusinessOpenAccessory_CostTime";

    // 使用静态内部类实现单例
    public static class Holder {
        /**
         * Holder idiom: INSTANCE is created once, on the first getInstance call, through JVM class
         * initialization.
         */
        private static final BusinessOpenAccessory INSTANCE = new BusinessOpenAccessory();

        private Holder() {
        }
    }

    private BusinessOpenAccessory() {

    }

    public static BusinessOpenAccessory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns at once, and the outcome reaches the callback later, except for the skuId rejection
     * below, which calls back synchronously on the caller's thread. The accessory type must be
     * non-null because the first log line reads it.
     */
    public void openAccessoryFind(AccessoryOpenBean openBean, OpenAccessoryFindCallback callback) {
        Logger.i(TAG, "openAccessoryFind start - accessoryType : " + openBean.getAccessoryType().getValue());

        //设置accessory操作类型为OpenAccessoryFind
        openBean.setAccessoryOperation(AccessoryOperation.OPEN_ACCESSORY_FIND);

        // Shared as task_id by this run's start and end statistics; it is generated before the
        // skuId check, so a rejected call simply discards it.
        String UUID = java.util.UUID.randomUUID().toString();

        //无线耳机场景， skuId为必参
        if (openBean.getAccessoryType() == AccessoryType.EARPHONE && openBean.getSkuId() == null) {
            // An earphone with a null skuId gets 5555 for both codes and the same openBean, and no
            // mission or statistic is created. Other accessory types skip this check even without
            // a skuId.
            Logger.i(TAG, "skuId is null");
            callback.onResultFinish(5555, 5555, openBean);
            return;
        }

        Mission.MissionStateListener ml = new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission coreMission, Task lastTask, ErrorEvent errorEvent) {
                // On error the callback gets the last task's input bean rather than openBean; the
                // success code is read from it, and the error code is fixed at 5555.
                AccessoryOpenBean inParams = (AccessoryOpenBean) lastTask.getInParams();
                int stageSuccessCode = inParams.getStageSuccessCode();
                BusinessOpenAccessory.this.trackOpenEnd(openBean, UUID, stageSuccessCode, 5555);
                Logger.e(TAG, "openAccessoryFindMission error, stageSuccessCode: " + stageSuccessCode
                        + ", stageErrorCode : " + 5555 + ", errorMsg: " + errorEvent.exception);
                callback.onResultFinish(stageSuccessCode, 5555, inParams);
            }

            @Override
            public void onMissionFinish(Mission coreMission, Task lastTask, Object outParams) {
                //当任务一切正常执行结束时，会调用该方法，通知上层业务任务ok了
                AccessoryOpenBean finishBean = (AccessoryOpenBean) outParams;
                // On finish the callback gets the mission's output bean, but trackOpenEnd still
                // reads openBean.
                int stageSuccessCode = finishBean.getStageSuccessCode();
                int stageErrorCode = finishBean.getStageErrorCode();
                BusinessOpenAccessory.this.trackOpenEnd(openBean, UUID, stageSuccessCode, stageErrorCode);
                Logger.i(TAG, "openAccessoryFindMission end, stageSuccessCode: " + stageSuccessCode + ", stageErrorCode: " + stageErrorCode);
                callback.onResultFinish(stageSuccessCode, stageErrorCode, finishBean);
            }

            @Override
            public void onStart(Mission coreMission, Task task) {
                // Keeps the interface's default onStart behaviour, then adds the start statistic
                // only for the open-condition check task.
                Mission.MissionStateListener.super.onStart(coreMission, task);
                if (task instanceof ACheckAccessoryOpenConditionTask) {
                    BusinessOpenAccessory.this.trackOpenStart(openBean, UUID);
                }
            }
        };

        AOpenAccessoryFindMission openAccessoryFindMission = OpenMissionFactory.createAccessoryOpenFindMission(ml, openBean);
        CoreServer.getInstance().executeMission(openAccessoryFindMission);
    }

    /**
     * Builds open_or_close_end_find. dev_model and os_version come from the bind-info responses,
     * and each entry overwrites the previous one, so with several regions the last entry iterated
     * wins. If the response or its map is missing, the inner catch leaves both null and the event
     * is still sent. A missing cloud response makes the fid read throw, and the outer catch drops
     * the whole event. result is "success" only for a non-null parse result with executeResult
     * true.
     */
    private void trackOpenEnd(AccessoryOpenBean openBean, String UUID, int stageSuccessCode, int stageErrorCode) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("end_time", String.valueOf(System.currentTimeMillis()));
            map.put("dev_type", openBean.getAccessoryType().getValue());
            String didModel = null, firmwareVersion = null;
            try {
                for (Map.Entry<Region, ResponseContent> entry : openBean.getGetAccessoryInfoResponse().getResponseMap().entrySet()) {
                    // A value of any other response type fails this cast into the inner catch,
                    // which keeps whatever earlier entries already set.
                    BindInfoResponse bindInfoResponse = (BindInfoResponse) entry.getValue();
                    didModel = bindInfoResponse.getModel();
                    firmwareVersion = bindInfoResponse.getFirmwareVersion();
                }
            } catch (Exception e) {
                Logger.e(TAG, "get didModel and firmwareVersion failed" + e);
            }

            map.put("dev_model", didModel);
            map.put("os_version", firmwareVersion);
            map.put("mask_userid", AccountHelper.getHashedAccountName(openBean.getContext()));
            map.put("action_type", "open");
            map.put("task_id", UUID);
            // A null device name is sent as an empty string, here and in the start event.
            map.put("dev_name", openBean.getDeviceName() == null ? "" : openBean.getDeviceName());
            map.put("target_fid", openBean.getOpenCloudResponse().fid);
            CallbackResult callbackResult = AccessoryCallbackHelper.openFindParse(openBean.getAccessoryType(), stageSuccessCode, stageErrorCode);
            map.put("result", (callbackResult != null && callbackResult.executeResult) ? "success" : "failed");
            map.put("failed_reason", stageErrorCode);
            StatTracker.getInstance().trackStatistic("open_or_close_end_find", map);
        } catch (Exception e) {
            Logger.e(TAG, "track open end failed", e);
        }
    }

    /**
     * The start event carries only the start time, type, hashed account, action, task_id and name,
     * and no model, firmware or target fid.
     */
    private void trackOpenStart(AccessoryOpenBean openBean, String UUID) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("start_time", String.valueOf(System.currentTimeMillis()));
            map.put("dev_type", openBean.getAccessoryType().getValue());
            map.put("mask_userid", AccountHelper.getHashedAccountName(openBean.getContext()));
            map.put("action_type", "open");
            map.put("task_id", UUID);
            map.put("dev_name", openBean.getDeviceName() == null ? "" : openBean.getDeviceName());
            StatTracker.getInstance().trackStatistic("open_or_close_start_find", map);
        } catch (Exception e) {
            Logger.e(TAG, "track open start failed", e);
        }
    }


    /***********************************************open offlineFind Section *********************************************************************************/

    public void openAccessoryOfflineFind(AccessoryOpenBean openBean, OpenAccessoryOfflineFindCallback callback) {
        // Offline open flow: no skuId check and no statistics, only outcome and duration logs.
        Logger.e(TAG, "openAccessoryOfflineFind start - accessoryType : " + openBean.getAccessoryType().getValue());
        // Captured for both total-time logs; for example, starting at 2000 and ending at 2300 logs
        // "total time : 300ms".
        long startTime = System.currentTimeMillis();
        //设置accessory操作类型为OpenAccessoryOfflineFind
        openBean.setAccessoryOperation(AccessoryOperation.OPEN_ACCESSORY_OFFLINE_FIND);

        Mission.MissionStateListener ml = new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission coreMission, Task lastTask, ErrorEvent errorEvent) {
                // As in the find flow, the last task's input bean supplies the success code and is
                // handed to the callback, with 5555 as the error code.
                AccessoryOpenBean inParams = (AccessoryOpenBean) lastTask.getInParams();
                int stageSuccessCode = inParams.getStageSuccessCode();
                Logger.e(TAG, "openAccessoryOfflineFindMission error, stageSuccessCode: " + stageSuccessCode
                        + ", errorCode : " + 5555 + ", stageErrorCode: " + errorEvent.exception);
                Logger.i(TAG2, "total time : " + (System.currentTimeMillis() - startTime) + "ms");
                callback.onResultFinish(stageSuccessCode, 5555, inParams);
            }

            @Override
            public void onMissionFinish(Mission coreMission, Task lastTask, Object outParams) {
                //当任务一切正常执行结束时，会调用该方法，通知上层业务任务ok了
                AccessoryOpenBean finishBean = (AccessoryOpenBean) outParams;
                int stageSuccessCode = finishBean.getStageSuccessCode();
                int stageErrorCode = finishBean.getStageErrorCode();
                Logger.i(TAG, "openAccessoryOfflineFindMission end, stageSuccessCode: " + stageSuccessCode + ", stageErrorCode: " + stageErrorCode);
                Logger.i(TAG2, "total time : " + (System.currentTimeMillis() - startTime) + "ms");
                callback.onResultFinish(stageSuccessCode, stageErrorCode, finishBean);
            }
        };
        AOpenAccessoryOfflineFindMission openAccessoryOfflineFindMission = OpenMissionFactory.createAccessoryOpenOfflineFindMission(ml, openBean);
        CoreServer.getInstance().executeMission(openAccessoryOfflineFindMission);
    }


    /**
     * Both callbacks deliver the codes plus a bean: the mission's output on finish, the last
     * task's input on error, or openBean on the skuId rejection.
     */
    public interface OpenAccessoryOfflineFindCallback {
        void onResultFinish(int successCode, int errorCode, AccessoryOpenBean openBean);
    }

    public interface OpenAccessoryFindCallback {
        void onResultFinish(int successCode, int errorCode, AccessoryOpenBean openBean);
    }
}
