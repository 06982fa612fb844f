/*
 * Fetches trusted locations from the cloud for a comma-separated ID list. The result goes to the
 * mission framework as a map that also carries the caller's target fid, component id and a temp
 * location id. The mission has a single step: createFirstTask builds the download task and both
 * next-task hooks return null, so that task's outcome ends the mission.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.TrustLocationWithId;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class GetTrustedLocationByIDMission extends Mission {

    private static final String TAG = "GetTrustedLocationByIDMission";
    private final Context context;
    private final String locationList;
    private final String targetFid;
    private final String componentId;

    public GetTrustedLocationByIDMission(MissionStateListener listener, Context context,
                                         String locationList, String targetFid, String componentId) {
        super(listener);
        this.context = context;
        this.locationList = locationList;
        this.targetFid = targetFid;
        this.componentId = componentId;
    }

    @Override
    public Task createFirstTask() {
        // The temp location id is passed as null here, so the result map of this mission carries a
        // null tempLocationId.
        return new GetTrustLocationByIDTask(null, context, locationList, targetFid, componentId, null);
    }

    @Override
    public Task getNextTaskOnError(Task curTask, ErrorEvent errorEvent) {
        return null;
    }

    @Override
    public Task getNextTask(Task curTask, Object result) {
        return null;
    }

    @Override
    public String getMissionName() {
        return TAG;
    }

    public static class GetTrustLocationByIDTask extends Task {

        private final Context appContext;
        private final String locationList;
        private final String targetFid;
        private final String componentId;
        private final String tempLocationId;

        public GetTrustLocationByIDTask(Object inputParams, Context context,
                                        String locationList, String targetFid, String componentId, String tempLocationId) {
            super(inputParams);
            appContext = context.getApplicationContext();
            this.locationList = locationList;
            this.targetFid = targetFid;
            this.componentId = componentId;
            this.tempLocationId = tempLocationId;
        }

        @Override
        public void run(Object preTaskOutputParams) {
            // Each run creates its own CloudApi bound to the device credentials, and the finally
            // block releases it whether the request succeeds or throws.
            final CloudApi cloudApi = CloudApi.create(appContext, DeviceTypeBasedFactory.getDeviceCredentialManager(appContext));
            try {

                TrustLocationWithId trustLocationWithId = cloudApi.getTrustLocation(locationList);
                Map<String, Object> outputParams = new HashMap<>();
                outputParams.put("targetFid", targetFid);
                outputParams.put("componentId", componentId);
                // TrustedLocationBusiness.getTrustedLocationById reads this key back and casts its
                // value to Map<String, TrustLocationInfo>. The value stored is the response's
                // getLocationList().
                outputParams.put("trustLocationWithId", trustLocationWithId.getLocationList());
                outputParams.put("tempLocationId", tempLocationId);
                doFinish(outputParams);
            } catch (Exception e) {
                // Any failure, including a null response, is rethrown as an unchecked exception,
                // and no doFinish call is made on this path.
                throw new RuntimeException(e);
            } finally {
                cloudApi.release();
            }
        }
    }
}
