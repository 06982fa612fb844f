/*
 * Adds a trusted location in the cloud and mirrors it into local storage as a two-step mission.
 * The first task sends the location bean's fields through CloudApi.trustLocationAdd and hands the
 * new id, target fid and component id on after a delay. getNextTask appends that id to the locally
 * stored key list and chains a GetTrustedLocationByIDTask for the joined keys. When that task
 * finishes, getNextTask writes its trustLocationWithId map locally and blocks until the write
 * completes: the write covers every device of the account when isApplyAll is set, and only the
 * target fid otherwise. Returning null then ends the mission, and errors end it with no recovery
 * task.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.TrustedLocationLocalBean;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import app.device.common.AccountHelper;

import account.auth.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import app.proxy.Logger;

public class AddTrustedLocationMission extends Mission {

    private static final String TAG = "AddTrustedLocationMission";
    private final Context context;
    private final String targetFid;
    private final String componentId;
    private final TrustedLocationLocalBean TrustedLocationLocalBean;
    private final boolean isApplyAll;

    public AddTrustedLocationMission(MissionStateListener missionStateListener, Context context, String targetFid, String componentId, TrustedLocationLocalBean TrustedLocationLocalBean, boolean isApplyAll) {
        super(missionStateListener);
        this.context = context;
        this.targetFid = targetFid;
        this.componentId = componentId;
        this.TrustedLocationLocalBean = TrustedLocationLocalBean;
        this.isApplyAll = isApplyAll;
    }

    /**
     * 报告异常
     */
    public static void reportException(Exception e) {
        handleException(e);
    }

    /**
     * 处理异常
     */
    private static void handleException(Exception e) {
        if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            Logger.log(TAG, "DeleteTrustLocationTask interrupted: " + e.getMessage(), e);
        } else {
            Logger.log(TAG, "DeleteTrustLocationTask failed: " + e.getMessage(), e);
        }
    }

    public static class AddTrustLocationTask extends Task {
        private static final long DELAY_TIME = 1000;
        private final Context appContext;
        private final String targetFid;
        private final String componentId;
        private final TrustedLocationLocalBean locationBean;
        private final boolean isApplyAll;

        public AddTrustLocationTask(Object inParams, Context context, String targetFid, String componentId, TrustedLocationLocalBean locationBean, boolean isApplyAll) {
            super(inParams);
            // Keeps the application context, whose lifetime outlasts any short-lived context
            // passed in, because the task runs later and asynchronously.
            this.appContext = context.getApplicationContext();
            this.targetFid = targetFid;
            this.componentId = componentId;
            this.locationBean = locationBean;
            this.isApplyAll = isApplyAll;
        }

        @Override
        public void run(Object unused) {
            // Numeric fields are turned into strings with String.valueOf; name, address and
            // provider are passed as they are, so a null there becomes a null map value.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("cloudsp_longitude", String.valueOf(this.locationBean.getLongitude()));
            parameters.put("cloudsp_latitude", String.valueOf(this.locationBean.getLatitude()));
            parameters.put("cloudsp_radius", String.valueOf(this.locationBean.getRadius()));
            parameters.put("cloudsp_locationName", this.locationBean.getLocationName());
            parameters.put("cloudsp_locationAddress", this.locationBean.getLocationAddress());
            parameters.put("cloudsp_provider", this.locationBean.getProvider());

            Logger.log("AddTrustedLocationMissionAddTrustLocationTask run");
            try {
                FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFidFromDB(targetFid);
                CloudApi cloudApi = CloudApi.create(appContext, DeviceTypeBasedFactory.getDeviceCredentialManager(appContext));

                // The returned id feeds getNextTask. Results are handed on after a 1000 ms delay.
                // If this call throws, the exception is logged and the task reports an error.
                long trustLocationId = cloudApi.trustLocationAdd(targetFid, this.isApplyAll, parameters, fDevice);
                Map<String, Object> results = new HashMap<>();
                results.put("targetFid", targetFid);
                results.put("componentId", componentId);
                results.put("trustLocationId", trustLocationId);
                doFinishDelay(results, DELAY_TIME);
            } catch (Exception e) {
                reportException(e);
                // Any failure in this task, cloud or local lookup, is reported with code -2, the
                // same code the delete task uses.
                ErrorEvent errorEvent = new ErrorEvent();
                errorEvent.code = -2;
                errorEvent.msg = e.getMessage();
                errorEvent.exception = e;
                doError(errorEvent);
            }
        }
    }

    @Override
    public Task createFirstTask() {
        return new AddTrustLocationTask(null, context, targetFid, componentId, TrustedLocationLocalBean, isApplyAll);
    }

    @Override
    public String getMissionName() {
        return TAG;
    }

    /**
     * Dispatches on the type of the task that just finished, so the same method drives both steps
     * of the chain.
     */
    @Override
    public Task getNextTask(Task lastTask, Object lastOutParams) {
        if (lastTask instanceof AddTrustLocationTask && lastOutParams instanceof Map<?, ?>) {
            Map<?, ?> results = (Map<?, ?>) lastOutParams;
            Object trustLocationId = results.get("trustLocationId");
            Object targetFidTarget = results.get("targetFid");
            Object componentIdComponent = results.get("componentId");

            // Without an id the method falls through to return null and the mission ends after the
            // cloud call.
            if (trustLocationId != null) {
                List<String> addKeyList = DeviceDataManager.getTrustLocationKeyList(String.valueOf(targetFidTarget));
                // Copies the stored key list so the append does not touch the list the data
                // manager returned; for example stored keys 12 and 15 plus new id 20 give the
                // query 12,15,20.
                List<String> keyList = new ArrayList<>(addKeyList); // 创建新的 ArrayList
                keyList.add(String.valueOf(trustLocationId));
                String queryParameter = TextUtils.join(",", keyList);

                // The String casts hold because run put targetFid and componentId into the map as
                // Strings.
                return new GetTrustedLocationByIDMission.GetTrustLocationByIDTask(null, context, queryParameter, (String) targetFidTarget, (String) componentIdComponent, String.valueOf(trustLocationId));
            }
        } else if (lastTask instanceof GetTrustedLocationByIDMission.GetTrustLocationByIDTask && lastOutParams instanceof Map<?, ?>) {
            Map<?, ?> results = (Map<?, ?>) lastOutParams;
            Object trustLocationWithId = results.get("trustLocationWithId");
            Object targetFidTarget = results.get("targetFid");
            // Uses the mission's own isApplyAll, the same value given to the first task, to pick
            // between an account-wide and a single-device write.
            if (isApplyAll) {
                CompletableFuture<Boolean> future = DeviceDataManager.updateAllUserDevicesTrustLocationInfoAsync(AccountHelper.getAccountName(context), (Map) trustLocationWithId);

                try {
                    future.get(); // 阻塞等待异步操作完成
                } catch (ExecutionException | InterruptedException e) {
                    Logger.log("AddTrustedLocationMissiongetNextTaskDatabase update failed with exception: " + e.getMessage());
                    // A failed or interrupted write is wrapped in a RuntimeException and thrown
                    // out of getNextTask instead of returning null.
                    throw new RuntimeException(e);
                }
            } else {
                CompletableFuture<Boolean> future = DeviceDataManager.INSTANCE.updateTrustLocationInfoAsync((String) targetFidTarget, (Map) trustLocationWithId);
                try {
                    future.get(); // 阻塞等待异步操作完成
                } catch (ExecutionException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Reached after the local write, or when the finished task or its output matches neither
        // branch, which ends the mission.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }
}
