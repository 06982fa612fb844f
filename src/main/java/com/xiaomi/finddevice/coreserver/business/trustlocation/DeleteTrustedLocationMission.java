/*
 * Deletes one trusted location for a device as a single-task mission. The task calls the cloud
 * delete first and then removes the local entry with a blocking call, so a cloud failure leaves
 * local storage untouched. When the local call returns a non-empty map, the task finishes with
 * that map after a 1000 ms delay. When the map is empty, it finishes at once with a new empty map.
 * Both next-task hooks return null, so nothing follows the task whether it succeeds or fails.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.TrustLocationInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import java.util.HashMap;
import java.util.Map;

import app.proxy.Logger;

public class DeleteTrustedLocationMission extends Mission {

    private static final String TAG = "DeleteTrustedLocationMission";
    private final Context context;
    private final String targetFid;
    private final long trustedLocationId;

    public DeleteTrustedLocationMission(MissionStateListener missionStateListener, Context context, String targetFid, long trustedLocationId) {
        super(missionStateListener);
        this.context = context;
        this.targetFid = targetFid;
        this.trustedLocationId = trustedLocationId;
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

    public static class DeleteTrustLocationTask extends Task {
        private static final long DELETE_TRUST_LOCATION_DELAY = 1000;
        private final Context appContext;
        private final String targetFid;
        private final long trustedLocationId;

        public DeleteTrustLocationTask(Object inParams, Context context, String targetFid, long trustedLocationId) {
            super(inParams);
            // Holds the application context because the task outlives the call that created it.
            this.appContext = context.getApplicationContext();
            this.targetFid = targetFid;
            this.trustedLocationId = trustedLocationId;
        }

        @Override
        public void run(Object unused) {
            try {

                CloudApi cloudApi = CloudApi.create(appContext, DeviceTypeBasedFactory.getDeviceCredentialManager(appContext));

                FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFidFromDB(targetFid);
                cloudApi.deleteTrustLocation(targetFid, this.trustedLocationId, fDevice);
                // Runs only after the cloud delete returned without throwing; the id is passed as
                // its decimal string form.
                Map<String, TrustLocationInfo> trustLocationInfoMap = DeviceDataManager.deleteTrustLocationInfoSyncBlocking(targetFid, String.valueOf(this.trustedLocationId));
                if (!trustLocationInfoMap.isEmpty()) {
                    doFinishDelay(trustLocationInfoMap, DELETE_TRUST_LOCATION_DELAY);
                } else {
                    Logger.log(TAG, "Local database delete failed");
                    // Finishes without the delay and with an empty map, so listeners see an empty
                    // result rather than an error.
                    doFinish(new HashMap<>());
                }
            } catch (Exception e) {
                reportException(e);
                ErrorEvent errorEvent = new ErrorEvent();
                // Every exception from the cloud or local step becomes error code -2 with the
                // exception's message attached.
                errorEvent.code = -2;
                errorEvent.msg = e.getMessage();
                errorEvent.exception = e;
                doError(errorEvent);
            }
        }
    }

    @Override
    public Task createFirstTask() {
        return new DeleteTrustLocationTask(null, this.context, this.targetFid, this.trustedLocationId);
    }

    @Override
    public String getMissionName() {
        return TAG;
    }

    @Override
    public Task getNextTask(Task lastTask, Object lastOutParams) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }
}
