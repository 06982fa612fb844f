/*
 * Single-task mission that reads the trusted locations stored locally for targetFid and finishes
 * with that map, with no cloud call. Unlike the add and delete missions, a failure is rethrown as
 * an unchecked exception instead of only being logged. getNextTask and getNextTaskOnError both
 * return null, so the mission ends after the read.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.TrustLocationInfo;

import java.util.Map;

import app.proxy.Logger;

public class GetTrustedLocalLocationMission extends Mission {

    private static final String TAG = "GetTrustedLocationByUserMission";
    private final Context context;
    private final String targetFid;

    public GetTrustedLocalLocationMission(MissionStateListener missionStateListener, Context context, String targetFid) {
        super(missionStateListener);
        this.context = context;
        this.targetFid = targetFid;
    }

    public static class GetTrustedLocalLocationTask extends Task {
        private final Context context;
        private final String targetFid;

        public GetTrustedLocalLocationTask(Object inParams, Context context, String targetFid) {
            super(inParams);
            this.context = context;
            this.targetFid = targetFid;
        }
        @Override
        public void run(Object unused) {
            try {
                Map<String, TrustLocationInfo> trustLocationInfoMap = DeviceDataManager.getTrustLocationInfo(this.targetFid);
                Logger.log("trustLocationInfoMap: happen " + trustLocationInfoMap);
                // The map from DeviceDataManager is passed on as it is as the mission's output.
                doFinish(trustLocationInfoMap);
            } catch (Exception e) {
                // Wraps the failure unchecked so it leaves run instead of being swallowed.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Task createFirstTask() {
        return new GetTrustedLocalLocationTask(null, this.context, this.targetFid);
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
